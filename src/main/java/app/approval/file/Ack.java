/*
 * Decodes a 7-byte acknowledgement header: the constructor copies slices of the raw array into a
 * message id, an op code and a result code, each decoded through TypeUtils.
 */
package app.approval.file;

import app.util.TypeUtils;

public class Ack {
    private byte[] raw;
    private long messageId;
    private byte opCode;
    private int resultCode;
    /**
     * 7 is 4 + 1 + 2, the span the three load methods read; a shorter array makes the constructor
     * throw ArrayIndexOutOfBoundsException.
     */
    private static int headerLength = 7;

    public Ack(byte[] data) {
        this.raw = data;
        loadMessageId();
        loadOpCode();
        loadResultCode();
    }

    public void loadResultCode() {
        byte[] bytes = new byte[2];

        for(int i = 0; i < 2; ++i) {
            bytes[i] = this.raw[5 + i];
        }

        this.resultCode = TypeUtils.bytesToShort(bytes);
    }

    public void loadOpCode() {
        this.opCode = this.raw[4];
    }

    public void loadMessageId() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[i];
        }

        this.messageId = TypeUtils.bytesToInt(bytes);
    }

    public static int getHeaderLength() {
        return headerLength;
    }

    public int getResultCode() {
        return this.resultCode;
    }
}
