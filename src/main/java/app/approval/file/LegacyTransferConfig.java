/*
 * Decodes a fixed-layout transfer record of at least 849 bytes into typed fields. The constructor
 * calls every load method once, and each copies its own slice of raw, so their order does not
 * matter. Integers come from 4-byte slices through TypeUtils.bytesToInt and strings from GBK
 * slices through TypeUtils.bytesToString. The first 799 bytes use the same offsets as
 * TransferConfig. From 799 on it holds a session id, a 32-byte token, the resume offset, block
 * size and block count, and two single bytes ending at 848.
 */
package app.approval.file;

import app.util.TypeUtils;

public class LegacyTransferConfig {
    private byte[] raw;
    private byte mode;
    private byte level;
    private byte kind;
    private byte channel;
    private byte reserved;
    private long timestamp;
    /**
     * Holds the 4-byte value at 0..3 that loadVersion reads and getVersion returns.
     */
    private long serverIdRaw;
    private String name;
    private String description;
    private String serverId;
    private String payload;
    private String account;
    private String password;
    private String filePath;
    private long fileSize;
    private long resumeOffset;
    private long blockSize;
    private long blockCount;
    private String token;
    private long sessionId;

    /**
     * raw.length must be at least 849, since loadChannel reads index 848; anything shorter throws
     * ArrayIndexOutOfBoundsException.
     */
    public LegacyTransferConfig(byte[] data) {
        this.raw = data;
        loadVersion();
        loadName();
        loadDescription();
        loadServerId();
        loadPayload();
        loadFilePath();
        loadFileSize();
        loadMode();
        loadLevel();
        loadKind();
        loadTimestamp();
        loadAccount();
        loadPassword();
        loadSessionId();
        loadToken();
        loadResumeOffset();
        loadBlockSize();
        loadBlockCount();
        loadReserved();
        loadChannel();
    }

    public void loadBlockCount() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[843 + i];
        }

        this.blockCount = TypeUtils.bytesToInt(bytes);
    }

    /**
     * Reads 255 bytes at 493..747, directly after the 301-byte payload that ends at 492.
     */
    public void loadFilePath() {
        byte[] bytes = new byte[255];

        for(int i = 0; i < 255; ++i) {
            bytes[i] = this.raw[493 + i];
        }

        this.filePath = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * Bytes 748..751; the slot ends where the single-byte mode, level and kind at 752, 753 and 754
     * begin.
     */
    public void loadFileSize() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[748 + i];
        }

        this.fileSize = TypeUtils.bytesToInt(bytes);
    }

    public void loadChannel() {
        this.channel = this.raw[848];
    }

    /**
     * Resume offset, block size and block count are three consecutive integers at 835, 839 and
     * 843.
     */
    public void loadResumeOffset() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[835 + i];
        }

        this.resumeOffset = TypeUtils.bytesToInt(bytes);
    }

    public void loadReserved() {
        this.reserved = this.raw[847];
    }

    public void loadLevel() {
        this.level = this.raw[753];
    }

    public void loadMode() {
        this.mode = this.raw[752];
    }

    public void loadKind() {
        this.kind = this.raw[754];
    }

    /**
     * Bytes 803..834, after the 4-byte session id at 799..802 and before the resume offset at 835.
     */
    public void loadToken() {
        byte[] bytes = new byte[32];

        for(int i = 0; i < 32; ++i) {
            bytes[i] = this.raw[803 + i];
        }

        this.token = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * Here 799..802 is read as an integer, while TransferConfig reads a 32-byte string from the
     * same start offset.
     */
    public void loadSessionId() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[799 + i];
        }

        this.sessionId = TypeUtils.bytesToInt(bytes);
    }

    public void loadPassword() {
        byte[] bytes = new byte[20];

        for(int i = 0; i < 20; ++i) {
            bytes[i] = this.raw[779 + i];
        }

        this.password = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * Account at 759..778 and password at 779..798 are 20-byte GBK fields that follow the 4-byte
     * timestamp at 755..758.
     */
    public void loadAccount() {
        byte[] bytes = new byte[20];

        for(int i = 0; i < 20; ++i) {
            bytes[i] = this.raw[759 + i];
        }

        this.account = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadTimestamp() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[755 + i];
        }

        this.timestamp = TypeUtils.bytesToInt(bytes);
    }

    public void loadServerId() {
        byte[] bytes = new byte[20];

        for(int i = 0; i < 20; ++i) {
            bytes[i] = this.raw[172 + i];
        }

        this.serverId = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadName() {
        byte[] bytes = new byte[52];

        for(int i = 0; i < 52; ++i) {
            bytes[i] = this.raw[4 + i];
        }

        this.name = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * The value goes into serverIdRaw, not serverId; serverId is the GBK string that loadServerId
     * reads at 172..191.
     */
    public void loadVersion() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[i];
        }

        this.serverIdRaw = TypeUtils.bytesToInt(bytes);
    }

    /**
     * 301 bytes at 192..492, the widest string field in the record.
     */
    public void loadPayload() {
        byte[] bytes = new byte[301];

        for(int i = 0; i < 301; ++i) {
            bytes[i] = this.raw[192 + i];
        }

        this.payload = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * 116 bytes at 56..171, between the 52-byte name at 4..55 and the server id at 172.
     */
    public void loadDescription() {
        byte[] bytes = new byte[116];

        for(int i = 0; i < 116; ++i) {
            bytes[i] = this.raw[56 + i];
        }

        this.description = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadBlockSize() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[839 + i];
        }

        this.blockSize = TypeUtils.bytesToInt(bytes);
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        return this.serverIdRaw;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getDescription() {
        return this.description;
    }

    public long getBlockSize() {
        return this.blockSize;
    }

    public long getBlockCount() {
        return this.blockCount;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public byte getChannel() {
        return this.channel;
    }

    public long getResumeOffset() {
        return this.resumeOffset;
    }

    public byte getReserved() {
        return this.reserved;
    }

    public byte getLevel() {
        return this.level;
    }

    public byte getMode() {
        return this.mode;
    }

    public byte getKind() {
        return this.kind;
    }

    public String getToken() {
        return this.token;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public String getPassword() {
        return this.password;
    }

    public String getAccount() {
        return this.account;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
