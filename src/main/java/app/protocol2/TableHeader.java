package app.protocol2;

import java.util.Arrays;

import app.util.TypeUtils;

/** Header of a table reply: count, offset of the first value and entry size (u32 LE each), the rest reserved. */
public class TableHeader {
    private final byte[] data;

    public TableHeader(byte[] data) {
        this.data = data;
    }

    public int count() {
        return (int) TypeUtils.bytesToInt(Arrays.copyOfRange(data, 0, 4));
    }

    public int offset() {
        return (int) TypeUtils.bytesToInt(Arrays.copyOfRange(data, 4, 8));
    }

    public int size() {
        return (int) TypeUtils.bytesToInt(Arrays.copyOfRange(data, 8, 12));
    }
}
