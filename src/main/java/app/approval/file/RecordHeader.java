/*
 * Decodes a record header into a sequence number from bytes 0..3, a 116-byte GBK title from 4..119
 * and a flag byte at 120.
 */
package app.approval.file;

import app.util.TypeUtils;

public class RecordHeader {
    private long sequence;
    private String title;
    private byte flag;
    private byte[] raw;

    /**
     * Arrays shorter than 121 bytes throw ArrayIndexOutOfBoundsException, at the latest when
     * loadFlag reads index 120.
     */
    public RecordHeader(byte[] bytes) {
        this.raw = bytes;
        this.loadSequence();
        this.loadTitle();
        this.loadFlag();
    }

    public void loadFlag() {
        this.flag = this.raw[120];
    }

    public void loadTitle() {
        byte[] bytes = new byte[116];

        for(int i = 0; i < 116; ++i) {
            bytes[i] = this.raw[4 + i];
        }

        this.title = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * The 4-byte slice goes through TypeUtils.bytesToInt and is widened to the long field.
     */
    public void loadSequence() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[i];
        }

        this.sequence = TypeUtils.bytesToInt(bytes);
    }

    public byte getFlag() {
        return this.flag;
    }

    public String getTitle() {
        return this.title;
    }

    public long getSequence() {
        return this.sequence;
    }
}
