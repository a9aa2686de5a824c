/*
 * Parses one policy JSON sample and checks what each accessor of UserPolicyAck makes of it.
 */
package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules of the policy parser the login rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserPolicyAckTest {

    @Test
    public void personalKeyIsKeptApartFromCompanyKeys() {
        UserPolicyAck ack = new UserPolicyAck();
        ack.parseJson("{\"pkeyInfos\":[{\"recId\":1,\"flag\":255,\"pkey\":\"mine\"},{\"recId\":7,\"flag\":1,\"pkey\":\"ours\"}],"
                + "\"denseInfos\":[{\"encryptLevel\":2,\"denseName\":\"Internal\"}],\"userRight\":0,\"userRightDeptId\":[3]}");
        assertEquals("mine", ack.getPkey());
        // The offsets pin the encoded layout: 1 at index 0, the second entry's recId 7 at index 2,
        // and 'o', the first letter of its key "ours", at index 4.
        byte[] keys = ack.encodePkeyInfos();
        assertEquals(1, keys[0]);
        assertEquals(7, keys[2]);
        assertEquals('o', keys[4]);
        // Each dense entry is joined as its level, "%:%", its name and "%#%".
        assertEquals("2%:%Internal%#%", ack.joinDenseInfos());
        // With userRight 0 the department ids give null, even though the JSON lists one.
        assertNull(ack.joinUserRightDeptIds());
    }
}
