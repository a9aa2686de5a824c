/*
 * Builds a 116-byte request whose slots are marked on the fields below; setters fill the field
 * bytes and encode lays them out in one pass. For the first 112 bytes it uses the same offsets as
 * CompactRequestBuilder, and it adds a 4-byte timestamp slot at 112.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RequestBuilder {
    private byte[] requestId;
    private byte[] userName;
    private byte[] token;
    private byte[] fileName;
    private byte[] timestamp;

    public RequestBuilder() {
        this.requestId = new byte[4]; // 0-3
        this.userName = new byte[20]; // 4-23
        this.token = new byte[36]; // 24-59
        this.fileName = new byte[52]; // 60-111
        this.timestamp = new byte[4]; // 112-115
    }

    /**
     * Each put is followed by a position jump to the next slot, so a short field leaves zeros from
     * the zero-filled allocation; for example a 5-byte token fills 24..28 and leaves 29..59 zero.
     */
    public byte[] encode() {
        ByteBuffer bb = ByteBuffer.allocate(116);
        bb.put(this.requestId);

        ((Buffer) bb).position(4);
        bb.put(this.userName);

        ((Buffer) bb).position(24);
        bb.put(this.token);

        ((Buffer) bb).position(60);
        bb.put(this.fileName);

        ((Buffer) bb).position(112);
        bb.put(this.timestamp);
        ((Buffer) bb).flip();

        return bb.array();
    }

    public void setFileName(String name) {
        if (name == null || "".equals(name))
            return;
        byte[] bytes = name.getBytes();
        this.fileName = bytes.length > 52 ? Arrays.copyOf(bytes, 52) : bytes;
    }

    public void setToken(String token) {
        if (token == null || "".equals(token))
            return;
        this.token = token.getBytes();
    }

    public void setUserName(String name) {
        // Only null is ignored; an empty name replaces the 20 zero bytes with an empty array,
        // which encode writes as nothing, so 4..23 stay zero.
        if (name == null)
            return;
        try {
            this.userName = name.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            this.userName = name.getBytes();
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = TypeUtils.longToBytes(timestamp);
    }

    public void setRequestId(long id) {
        this.requestId = TypeUtils.longToBytes(id);
    }
}
