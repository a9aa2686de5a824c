package app.approval.file;

import app.util.TypeUtils;

/**
 * Layout: totalBytes 0..3, taskId 4..67, userName 68..99, fileName 100..131, localPath 132..259,
 * checksum 260..295, remoteDir 296..335, chunkSize 336..339. Data must hold at least 340 bytes,
 * and fields are contiguous.
 */
public class UploadInfo {
    private byte[] raw;
    private long totalBytes;
    private String taskId;
    private String userName;
    private String fileName;
    private String localPath;
    private String checksum;
    private String remoteDir;
    private long chunkSize;

    /**
     * The loaders read only raw, so their order does not matter.
     */
    public UploadInfo(byte[] data) {
        this.raw = data;
        loadTotalBytes();
        loadTaskId();
        loadUserName();
        loadFileName();
        loadLocalPath();
        loadChecksum();
        loadRemoteDir();
        loadChunkSize();
    }

    public void loadTaskId() {
        byte[] bytes = new byte[64];

        for(int i = 0; i < 64; ++i) {
            bytes[i] = this.raw[4 + i];
        }

        this.taskId = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadLocalPath() {
        byte[] bytes = new byte[128];

        for(int i = 0; i < 128; ++i) {
            bytes[i] = this.raw[132 + i];
        }

        this.localPath = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadFileName() {
        byte[] bytes = new byte[32];

        for(int i = 0; i < 32; ++i) {
            bytes[i] = this.raw[100 + i];
        }

        this.fileName = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadRemoteDir() {
        byte[] bytes = new byte[40];

        for(int i = 0; i < 40; ++i) {
            bytes[i] = this.raw[296 + i];
        }

        this.remoteDir = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadTotalBytes() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[i];
        }

        this.totalBytes = TypeUtils.bytesToInt(bytes);
    }

    public void loadChecksum() {
        byte[] bytes = new byte[36];

        for(int i = 0; i < 36; ++i) {
            bytes[i] = this.raw[260 + i];
        }

        this.checksum = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadUserName() {
        byte[] bytes = new byte[32];

        for(int i = 0; i < 32; ++i) {
            bytes[i] = this.raw[68 + i];
        }

        this.userName = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadChunkSize() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[336 + i];
        }

        this.chunkSize = TypeUtils.bytesToInt(bytes);
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getRemoteDir() {
        return this.remoteDir;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public String getUserName() {
        return this.userName;
    }

    public long getChunkSize() {
        return this.chunkSize;
    }
}
