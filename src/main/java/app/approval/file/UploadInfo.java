/*
 * Decodes an upload description into eight typed fields once, at construction. Each load method
 * copies its own slice of raw; integers go through TypeUtils.bytesToInt into longs, and strings
 * are decoded as GBK through TypeUtils.bytesToString.
 */
package app.approval.file;

import app.util.TypeUtils;

/**
 * Layout: totalBytes 0..3, description 4..67, name 68..99, fileName 100..131, signer 132..259,
 * md5 260..295, remark 296..335, flags 336..339. Data must hold at least 340 bytes,
 * and fields are contiguous.
 */
public class UploadInfo {
    /**
     * The array is kept as passed, not copied, so later writes to the caller's array are visible
     * to any load method that is called again.
     */
    private byte[] raw;
    private long totalBytes;
    private String description;
    private String name;
    private String fileName;
    private String signer;
    private String md5;
    private String remark;
    private long flags;

    /**
     * Each load method reads only its own range, so the call order here does not change the
     * result; an array under 340 bytes throws ArrayIndexOutOfBoundsException, at the latest in
     * loadFlags.
     */
    public UploadInfo(byte[] data) {
        this.raw = data;
        loadTotalBytes();
        loadDescription();
        loadName();
        loadFileName();
        loadSigner();
        loadMd5();
        loadRemark();
        loadFlags();
    }

    public void loadDescription() {
        byte[] bytes = new byte[64];

        for(int i = 0; i < 64; ++i) {
            bytes[i] = this.raw[4 + i];
        }

        this.description = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadSigner() {
        byte[] bytes = new byte[128];

        for(int i = 0; i < 128; ++i) {
            bytes[i] = this.raw[132 + i];
        }

        this.signer = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadFileName() {
        byte[] bytes = new byte[32];

        for(int i = 0; i < 32; ++i) {
            bytes[i] = this.raw[100 + i];
        }

        this.fileName = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadRemark() {
        byte[] bytes = new byte[40];

        for(int i = 0; i < 40; ++i) {
            bytes[i] = this.raw[296 + i];
        }

        this.remark = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * The value is decoded with TypeUtils.bytesToInt and kept as a long, the same as the flags
     * field.
     */
    public void loadTotalBytes() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[i];
        }

        this.totalBytes = TypeUtils.bytesToInt(bytes);
    }

    /**
     * The 36-byte slice is passed to the decoder whole, so any handling of padding is up to
     * TypeUtils.bytesToString.
     */
    public void loadMd5() {
        byte[] bytes = new byte[36];

        for(int i = 0; i < 36; ++i) {
            bytes[i] = this.raw[260 + i];
        }

        this.md5 = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadName() {
        byte[] bytes = new byte[32];

        for(int i = 0; i < 32; ++i) {
            bytes[i] = this.raw[68 + i];
        }

        this.name = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * The value is decoded from the record's last four bytes through bytesToInt and widened to the
     * long field.
     */
    public void loadFlags() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[336 + i];
        }

        this.flags = TypeUtils.bytesToInt(bytes);
    }

    public String getDescription() {
        return this.description;
    }

    public String getSigner() {
        return this.signer;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getName() {
        return this.name;
    }

    public long getFlags() {
        return this.flags;
    }
}
