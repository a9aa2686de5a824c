/*
 * Checks how UserPolicyAck parses a JSON policy and a binary record stream. The helpers build
 * records with ByteBuffer, which writes big-endian by default. Each stream starts with a 2-byte
 * zero prefix, followed by records of a 9-byte header and a body. The record sizes are added up by
 * hand in each allocate call.
 */
package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules of the policy parser the login rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserPolicyAckTest {

    /**
     * The entry with flag 255 becomes getPkey(); the flag-1 entry is what encodePkeyInfos writes.
     * Bytes 0, 2 and 4 are expected to be 1, 7 and the 'o' of "ours".
     */
    @Test
    public void personalKeyIsKeptApartFromCompanyKeys() {
        UserPolicyAck ack = new UserPolicyAck();
        ack.parseJson("{\"pkeyInfos\":[{\"recId\":1,\"flag\":255,\"pkey\":\"mine\"},{\"recId\":7,\"flag\":1,\"pkey\":\"ours\"}],"
                + "\"denseInfos\":[{\"encryptLevel\":2,\"denseName\":\"Internal\"}],\"userRight\":0,\"userRightDeptId\":[3]}");
        assertEquals("mine", ack.getPkey());
        byte[] keys = ack.encodePkeyInfos();
        assertEquals(1, keys[0]);
        assertEquals(7, keys[2]);
        assertEquals('o', keys[4]);
        // Each dense entry joins as level, "%:%", name, "%#%".
        assertEquals("2%:%Internal%#%", ack.joinDenseInfos());
        // With userRight 0, no department list is produced even though userRightDeptId is present.
        assertNull(ack.joinUserRightDeptIds());
    }

    /** A record as the stream carries it: 9-byte header (version 1, body length, type, session), then the body. */
    private static ByteBuffer record(ByteBuffer out, int type, byte[] body) {
        return out.putInt(1).putShort((short) body.length).put((byte) type).putShort((short) 0).put(body);
    }

    /**
     * 47-byte body: 32 policy characters, int 2, int 0 and byte 1 (41 bytes), then 6 zero bytes.
     * With its header, the record is 56 bytes.
     */
    private static byte[] base(char policy) {
        ByteBuffer body = ByteBuffer.allocate(47);
        for (int i = 0; i < 32; i++) body.put((byte) policy);
        return body.putInt(2).putInt(0).put((byte) 1).array();
    }

    /**
     * 14-byte body: short right id, int 0, short 0, short 1, int department id. With its header,
     * the record is 23 bytes.
     */
    private static byte[] dept(int rightId, int deptId) {
        return ByteBuffer.allocate(14).putShort((short) rightId).putInt(0).putShort((short) 0).putShort((short) 1).putInt(deptId).array();
    }

    /**
     * The timeout fails the test if parseStream does not return.
     */
    @Test(timeout = 20000)
    public void repeatedRecordsInAStreamAreSkippedToTheNextOne() {
        // 2 + 2*56 + 3*23 = 183 bytes: the prefix, two base records and three department records.
        ByteBuffer stream = ByteBuffer.allocate(2 + 2 * 56 + 3 * 23).putShort((short) 0);
        record(stream, 1, base('A'));
        record(stream, 1, base('B'));
        record(stream, 2, dept(1, 3));
        record(stream, 2, dept(1, 9));
        record(stream, 2, dept(2, 7));
        UserPolicyAck ack = new UserPolicyAck();
        ack.parseStream(stream.array(), stream.capacity());
        // Only the first base record counts; the 'B' record is skipped.
        assertEquals("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", ack.getCheckPolicy());
        // The second record for right id 1 (department 9) is dropped, leaving departments 3 and 7,
        // each followed by ":".
        assertEquals("3:7:", ack.joinUserRightDeptIds());
    }

    @Test
    public void fullKeyDigestAndAnOldClientSecurityRecordAreReadWhole() {
        String md5 = "0123456789abcdef0123456789abcdef";
        byte[] name = new byte[64];
        System.arraycopy("Internal".getBytes(), 0, name, 0, 8);
        // 2 + 3*9 header bytes + 40 + 6 + 76 body bytes = 151.
        ByteBuffer stream = ByteBuffer.allocate(2 + 3 * 9 + 40 + 6 + 76).putShort((short) 0);
        // Type 3 body: 8 zero bytes, then the 32-character digest.
        record(stream, 3, ByteBuffer.allocate(40).putLong(0).put(md5.getBytes()).array());
        record(stream, 5, ByteBuffer.allocate(6).putInt(1024).putShort((short) 6).array());
        // Six shorts (12 bytes) followed by the 64-byte NUL-padded name. It must join as level 2
        // "Internal", with the name ending at its padding.
        record(stream, 6, ByteBuffer.allocate(76).putShort((short) 1).putShort((short) 4).putShort((short) 0)
                .putShort((short) 0).putShort((short) 1).putShort((short) 2).put(name).array());
        UserPolicyAck ack = new UserPolicyAck();
        ack.parseStream(stream.array(), stream.capacity());
        assertEquals(md5, ack.getPkeyMd5());
        assertEquals(1024, ack.getMaxDownloadFileSize());
        assertEquals("2%:%Internal%#%", ack.joinDenseInfos());
    }
}
