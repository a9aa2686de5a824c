/*
 * Serialises a 10-byte header: time at offset 0, flags at 4, length at 6 and crc at 8, each filled
 * from a number through its setter.
 */
package app.protocol2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.util.TypeUtils;

public class PacketHeader {
    private byte[] crc;
    private byte[] flags;
    private byte[] length;
    private byte[] time;

    /**
     * All four setters must run first, because the fields start null and put rejects a null array.
     * The explicit positions fix each offset, so a short field leaves zeros before the next one.
     */
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(10);
        buffer.put(this.time);
        ((Buffer) buffer).position(4);
        buffer.put(this.flags);
        ((Buffer) buffer).position(6);
        buffer.put(this.length);
        ((Buffer) buffer).position(8);
        buffer.put(this.crc);
        ((Buffer) buffer).flip();
        return buffer.array();
    }

    public void setFlags(short value) {
        this.flags = TypeUtils.shortToBytes(value);
    }

    public void setTime(long value) {
        this.time = TypeUtils.longToBytes(value);
    }

    public void setLength(short value) {
        this.length = TypeUtils.shortToBytes(((short) value));
    }

    public void setCrc(short value) {
        this.crc = TypeUtils.shortToBytes(((short) value));
    }
}
