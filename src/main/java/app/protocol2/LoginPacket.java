package app.protocol2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import app.util.TypeUtils;

public class LoginPacket {
    private byte[] message;
    private byte[] sessionId;
    private byte[] token;
    private byte[] username;

    public LoginPacket() {
        super();
        this.sessionId = new byte[4];
        this.username = new byte[32];
        this.message = new byte[40];
        this.token = new byte[32];
    }

    public byte[] toBytes() {
        // Fixed 108-byte layout: sessionId at 0, username at 4, message at 36, token at 76.
        ByteBuffer buffer = ByteBuffer.allocate(108);
        buffer.put(this.sessionId);
        ((Buffer) buffer).position(4);
        buffer.put(this.username);
        ((Buffer) buffer).position(36);
        buffer.put(this.message);
        ((Buffer) buffer).position(76);
        buffer.put(this.token);
        ((Buffer) buffer).flip();
        return buffer.array();
    }

    public void setToken(String value) {
        // A null or empty value keeps the previous bytes, which start as 32 zero bytes.
        if (value == null) {
        }
        else {
            if ("".equals(value)) {
                return;
            }

            // getBytes uses the platform default charset, so the byte length can differ from the
            // string length.
            this.token = Arrays.copyOf(value.getBytes(), 32);
        }
    }

    public void setMessage(String value) {
        // A null or empty value keeps the previous bytes, which start as 40 zero bytes.
        if (value == null) {
        }
        else {
            if ("".equals(value)) {
                return;
            }

            this.message = value.getBytes();
        }
    }

    public void setUsername(String value) {
        this.username = TypeUtils.stringToBytes(value, 16);
    }

    public void setSessionId(long value) {
        this.sessionId = TypeUtils.longToBytes(value);
    }
}
