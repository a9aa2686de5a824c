/*
 * Reads the header fields on demand from the wrapped array, each call copying four bytes and
 * converting them with TypeUtils.bytesToInt.
 */
package app.protocol2;

import java.util.Arrays;

import app.util.TypeUtils;

/** Header of a list reply: count, offset of the first record and record size (u32 LE each), 4 bytes reserved. */
public class RecordHeader {
    private final byte[] data;

    /**
     * The array is kept by reference and read again on every call, so later changes to it show in
     * later results.
     */
    public RecordHeader(byte[] data) {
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
