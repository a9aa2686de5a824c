/*
 * Holds the answer to a file download request, either decoded from a raw byte array or filled from
 * explicit values. The byte-array constructor runs every load method once, and each copies a fixed
 * slice and decodes it through TypeUtils: total size at 0..3, status at 4..5, apply guid at 6..57,
 * file path at 58..312, server address at 313..376, port at 377..378, remote directory at 379..442
 * and MD5 at 443..474. The FTP account is kept apart from this layout and is set only through
 * setFtpAccount.
 */
package app.approval.file;

import app.util.TypeUtils;

public class DownloadFileResp {
    /**
     * 475 is 443 + 32, one past the last MD5 byte, which is the furthest the raw constructor
     * reads.
     */
    private static int limit = 475;
    private byte[] raw;
    private String applyGuid;
    private String filePath;
    private String fileMd5;
    private String ftpServerAddr;
    private int ftpServerPort;
    private long totalSize;
    private int status;
    private String remoteDir;
    private String ftpAlias;
    private int ftpAliasPort;
    /**
     * These start as empty strings, so getFtpUser and getFtpPassword return "" rather than null
     * until setFtpAccount runs.
     */
    private String ftpUser = "";
    private String ftpPassword = "";

    /**
     * Data shorter than 475 bytes makes one of the copy loops throw ArrayIndexOutOfBoundsException
     * before the object is returned.
     */
    public DownloadFileResp(byte[] data) {
        this.raw = data;
        loadTotalSize();
        loadStatus();
        loadApplyGuid();
        loadFilePath();
        loadFtpServerAddr();
        loadFtpServerPort();
        loadRemoteDir();
        loadFileMd5();
        loadFtpAlias();
        loadFtpAliasPort();
    }

    /**
     * The string is decoded as GBK, and how trailing padding is treated is up to
     * TypeUtils.bytesToString.
     */
    public void loadApplyGuid() {
        byte[] bytes = new byte[52];

        for(int i = 0; i < 52; ++i) {
            bytes[i] = this.raw[6 + i];
        }

        this.applyGuid = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadFilePath() {
        byte[] bytes = new byte[255];

        for(int i = 0; i < 255; ++i) {
            bytes[i] = this.raw[58 + i];
        }

        this.filePath = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadFileMd5() {
        byte[] bytes = new byte[32];

        for(int i = 0; i < 32; ++i) {
            bytes[i] = this.raw[443 + i];
        }

        this.fileMd5 = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadFtpServerAddr() {
        byte[] bytes = new byte[64];

        for(int i = 0; i < 64; ++i) {
            bytes[i] = this.raw[313 + i];
        }

        this.ftpServerAddr = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadFtpServerPort() {
        byte[] bytes = new byte[2];

        for(int i = 0; i < 2; ++i) {
            bytes[i] = this.raw[377 + i];
        }

        this.ftpServerPort = TypeUtils.bytesToShort(bytes);
    }

    public void loadRemoteDir() {
        byte[] bytes = new byte[64];

        for(int i = 0; i < 64; ++i) {
            bytes[i] = this.raw[379 + i];
        }

        this.remoteDir = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadFtpAlias() {
        byte[] bytes = new byte[64];

        for(int i = 0; i < 64; ++i) {
            bytes[i] = this.raw[313 + i];
        }

        this.ftpAlias = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadFtpAliasPort() {
        byte[] bytes = new byte[2];

        for(int i = 0; i < 2; ++i) {
            bytes[i] = this.raw[377 + i];
        }

        this.ftpAliasPort = TypeUtils.bytesToShort(bytes);
    }

    public void loadStatus() {
        byte[] bytes = new byte[2];

        for(int i = 0; i < 2; ++i) {
            bytes[i] = this.raw[4 + i];
        }

        this.status = TypeUtils.bytesToShort(bytes);
    }

    /**
     * The 4-byte size is decoded through TypeUtils.bytesToInt and widened into a long.
     */
    public void loadTotalSize() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[i];
        }

        this.totalSize = TypeUtils.bytesToInt(bytes);
    }

    /**
     * This constructor leaves raw null and totalSize and status at zero, so calling any load
     * method on an instance built this way throws NullPointerException.
     */
    public DownloadFileResp(String applyGuid, String filePath, String ftpServerAddr, int ftpServerPort, String remoteDir, String fileMd5, String ftpAlias, int ftpAliasPort) {
        this.applyGuid = applyGuid;
        this.filePath = filePath;
        this.ftpServerAddr = ftpServerAddr;
        this.ftpServerPort = ftpServerPort;
        this.remoteDir = remoteDir;
        this.fileMd5 = fileMd5;
        this.ftpAlias = ftpAlias;
        this.ftpAliasPort = ftpAliasPort;
    }

    public static int getLimit() {
        return limit;
    }

    public String getApplyGuid() {
        return this.applyGuid;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getFileMd5() {
        return this.fileMd5;
    }

    public String getFtpServerAddr() {
        return this.ftpServerAddr;
    }

    public int getFtpServerPort() {
        return this.ftpServerPort;
    }

    public String getRemoteDir() {
        return this.remoteDir;
    }

    public String getFtpAlias() {
        return this.ftpAlias;
    }

    public int getFtpAliasPort() {
        return this.ftpAliasPort;
    }

    public int getStatus() {
        return this.status;
    }

    /** The FTP account the server hands out with the file; it is not part of the layout above. */
    public void setFtpAccount(String user, String password) {
        this.ftpUser = user;
        this.ftpPassword = password;
    }

    public String getFtpUser() {
        return this.ftpUser;
    }

    public String getFtpPassword() {
        return this.ftpPassword;
    }

    @Override
    public String toString() {
        // Only the guid, path, server address and port are printed; the FTP account fields stay
        // out of the text.
        return "RespDownloadFile{applyGuid=\'" + this.applyGuid + '\'' + ", filePath=\'" + this.filePath + '\'' + ", ftpServerAddr=\'" + this.ftpServerAddr + '\'' + ", ftpServerPort=" + this.ftpServerPort + '}';
    }
}
