/*
 * Builds a fixed 112-byte request: setters store the field bytes, and encode writes each one at
 * its own offset (id at 0, user name at 4, token at 24, file name at 60) into a zero-filled
 * buffer.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class CompactRequestBuilder {
    private byte[] requestId;
    private byte[] userName;
    private byte[] token;
    private byte[] fileName;

    public CompactRequestBuilder() {
        this.requestId = new byte[4];
        this.userName = new byte[20];
        this.token = new byte[36];
        this.fileName = new byte[52];
    }

    /**
     * Each put is followed by a position reset to the next field's offset, so a field shorter than
     * its slot leaves zero bytes behind it; for example a 10-byte file name fills 60..69 and
     * leaves 70..111 zero.
     */
    public byte[] encode() {
        ByteBuffer bb = ByteBuffer.allocate(112);
        bb.put(this.requestId);

        ((Buffer) bb).position(4);
        bb.put(this.userName);

        ((Buffer) bb).position(24);
        bb.put(this.token);

        ((Buffer) bb).position(60);
        bb.put(this.fileName);

        ((Buffer) bb).flip();
        return bb.array();
    }

    public void setFileName(String name) {
        // Null or empty input keeps the previous bytes, which start as 52 zeros; longer names are
        // cut to 52 bytes so they end at 111.
        if (name == null || "".equals(name)) {
            return;
        }

        byte[] bytes = name.getBytes();
        this.fileName = bytes.length > 52 ? Arrays.copyOf(bytes, 52) : bytes;
    }

    public void setToken(String token) {
        if (token == null || "".equals(token)) {
            return;
        }

        this.token = token.getBytes();
    }

    public void setUserName(String name) {
        if (name == null) {
            return;
        }

        try {
            this.userName = name.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            this.userName = name.getBytes();
        }
    }

    public void setRequestId(long id) {
        this.requestId = TypeUtils.longToBytes(id);
    }
}
