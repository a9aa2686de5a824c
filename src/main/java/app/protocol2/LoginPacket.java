/*
 * Builds a fixed 108-byte login message from four byte fields. The setters turn strings and
 * numbers into bytes, and toBytes copies each field to its offset in a zero-filled buffer. Fields
 * start as zero arrays, so any field that is never set goes out as zeros.
 */
package app.protocol2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import app.util.TypeUtils;

public class LoginPacket {
    private byte[] deviceId;
    private byte[] userId;
    private byte[] passwordMd5;
    private byte[] username;

    public LoginPacket() {
        super();
        this.userId = new byte[4];
        this.username = new byte[32];
        this.deviceId = new byte[40];
        this.passwordMd5 = new byte[32];
    }

    public byte[] toBytes() {
        // Fixed 108-byte layout: userId at 0, username at 4, deviceId at 36, passwordMd5 at 76.
        ByteBuffer buffer = ByteBuffer.allocate(108);
        buffer.put(this.userId);
        ((Buffer) buffer).position(4);
        buffer.put(this.username);
        ((Buffer) buffer).position(36);
        buffer.put(this.deviceId);
        ((Buffer) buffer).position(76);
        buffer.put(this.passwordMd5);
        ((Buffer) buffer).flip();
        return buffer.array();
    }

    /**
     * A null or empty value keeps the previous bytes. Any other value's default-charset bytes are
     * cut or zero-padded to exactly 32, so a 10-byte value becomes 10 bytes followed by 22 zeros.
     */
    public void setPasswordMd5(String value) {
        if (value == null) {
        }
        else {
            if ("".equals(value)) {
                return;
            }

            this.passwordMd5 = Arrays.copyOf(value.getBytes(), 32);
        }
    }

    /**
     * Null or empty keeps the old value. Other values are stored at their own length, and toBytes
     * leaves the unused part of the 40-byte slot as zeros.
     */
    public void setDeviceId(String value) {
        if (value == null) {
        }
        else {
            if ("".equals(value)) {
                return;
            }

            this.deviceId = value.getBytes();
        }
    }

    public void setUsername(String value) {
        this.username = TypeUtils.stringToBytes(value, 16);
    }

    public void setUserId(long value) {
        this.userId = TypeUtils.longToBytes(value);
    }
}
