/*
 * Decodes the extended transfer record. The constructor calls every load method once, and each
 * copies a fixed slice of raw into a typed field, integers through TypeUtils.bytesToInt and
 * strings through TypeUtils.bytesToString. Offsets 0..798 match LegacyTransferConfig. From 799
 * come a session key, a checksum, a UTF-8 message, six single-byte settings, three integers, four
 * more bytes and two 34-byte strings. Data must hold at least 1153 bytes, and a final flag at 1153
 * is read only when it is present.
 */
package app.approval.file;

import app.util.TypeUtils;

public class TransferConfig {
    private String name;
    private String description;
    private String serverId;
    private byte[] raw;
    private String payload;
    private long version;
    private String filePath;
    private long fileSize;
    private byte mode;
    private byte level;
    private byte kind;
    private long timestamp;
    private String account;
    private String password;
    private String sessionKey;
    private String checksum;
    private String message;
    private byte status;
    private byte retry;
    private byte priority;
    private byte channel;
    private byte compress;
    private byte encrypt;
    private long resumeOffset;
    private long blockSize;
    private long blockCount;
    private byte reserved;
    private byte crcFlag;
    private byte extra1;
    private byte extra2;
    private String extraText;
    private String footer;
    private byte lastFlag;

    /**
     * Any array under 1153 bytes throws ArrayIndexOutOfBoundsException, at the latest in
     * loadFooter, which reads up to index 1152.
     */
    public TransferConfig(byte[] data) {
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
        loadSessionKey();
        loadChecksum();
        loadMessage();
        loadStatus();
        loadRetry();
        loadPriority();
        loadChannel();
        loadCompress();
        loadEncrypt();
        loadResumeOffset();
        loadBlockSize();
        loadBlockCount();
        loadReserved();
        loadCrcFlag();
        loadExtra1();
        loadExtra2();
        loadExtraText();
        loadFooter();
        loadLastFlag();
    }

    /**
     * Status, retry, priority, channel, compress and encrypt occupy the consecutive single bytes
     * 1063..1068, right after the message that ends at 1062.
     */
    public void loadStatus() {
        this.status = this.raw[1063];
    }

    public void loadRetry() {
        this.retry = this.raw[1064];
    }

    public void loadPriority() {
        this.priority = this.raw[1065];
    }

    /**
     * 20 bytes at 172..191, ending where the payload begins.
     */
    public void loadServerId() {
        byte[] bytes = new byte[20];

        for(int i = 0; i < 20; ++i) {
            bytes[i] = this.raw[172 + i];
        }

        this.serverId = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * 52 bytes at 4..55, right after the version integer.
     */
    public void loadName() {
        byte[] bytes = new byte[52];

        for(int i = 0; i < 52; ++i) {
            bytes[i] = this.raw[4 + i];
        }

        this.name = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * The 4-byte value at 0..3 is decoded through TypeUtils.bytesToInt and widened to long.
     */
    public void loadVersion() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[i];
        }

        this.version = TypeUtils.bytesToInt(bytes);
    }

    /**
     * 301 bytes at 192..492, ending one byte before the file path at 493.
     */
    public void loadPayload() {
        byte[] bytes = new byte[301];

        for(int i = 0; i < 301; ++i) {
            bytes[i] = this.raw[192 + i];
        }

        this.payload = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * 116 bytes at 56..171, after the 52-byte name at 4..55.
     */
    public void loadDescription() {
        byte[] bytes = new byte[116];

        for(int i = 0; i < 116; ++i) {
            bytes[i] = this.raw[56 + i];
        }

        this.description = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadCompress() {
        this.compress = this.raw[1067];
    }

    public void loadEncrypt() {
        this.encrypt = this.raw[1068];
    }

    /**
     * Only arrays of at least 1154 bytes carry this byte; for a 1153-byte array the check fails
     * and the flag is 0, so both sizes decode without error.
     */
    public void loadLastFlag() {
        if(this.raw.length > 1153) {
            this.lastFlag = this.raw[1153];
        } else {
            this.lastFlag = 0;
        }

    }

    /**
     * Bytes 1073..1076, between the resume offset at 1069..1072 and the block count at 1077..1080.
     */
    public void loadBlockSize() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[1073 + i];
        }

        this.blockSize = TypeUtils.bytesToInt(bytes);
    }

    public void loadBlockCount() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[1077 + i];
        }

        this.blockCount = TypeUtils.bytesToInt(bytes);
    }

    /**
     * 255 bytes at 493..747, followed by the file size at 748.
     */
    public void loadFilePath() {
        byte[] bytes = new byte[255];

        for(int i = 0; i < 255; ++i) {
            bytes[i] = this.raw[493 + i];
        }

        this.filePath = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * Bytes 748..751, directly before the mode, level and kind bytes at 752..754.
     */
    public void loadFileSize() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[748 + i];
        }

        this.fileSize = TypeUtils.bytesToInt(bytes);
    }

    public void loadCrcFlag() {
        this.crcFlag = this.raw[1082];
    }

    /**
     * Bytes 1069..1072, the first of three consecutive integers after the encrypt byte at 1068.
     */
    public void loadResumeOffset() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[1069 + i];
        }

        this.resumeOffset = TypeUtils.bytesToInt(bytes);
    }

    /**
     * 200 bytes at 863..1062, decoded as UTF-8; it is the only string field here that is not
     * decoded as GBK.
     */
    public void loadMessage() {
        byte[] bytes = new byte[200];

        for(int i = 0; i < 200; ++i) {
            bytes[i] = this.raw[863 + i];
        }

        this.message = TypeUtils.bytesToString(bytes, "UTF-8");
    }

    public void loadChannel() {
        this.channel = this.raw[1066];
    }

    /**
     * Reserved at 1081, crc flag at 1082, extra1 at 1083 and extra2 at 1084 follow the block count
     * and come before the extra text.
     */
    public void loadReserved() {
        this.reserved = this.raw[1081];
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
     * 32 bytes at 799..830; LegacyTransferConfig reads a 4-byte session id from this start offset
     * instead.
     */
    public void loadSessionKey() {
        byte[] bytes = new byte[32];

        for(int i = 0; i < 32; ++i) {
            bytes[i] = this.raw[799 + i];
        }

        this.sessionKey = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * 34 bytes at 1119..1152, directly after the extra text; its last byte sets the 1153-byte
     * minimum.
     */
    public void loadFooter() {
        byte[] bytes = new byte[34];

        for(int i = 0; i < 34; ++i) {
            bytes[i] = this.raw[1119 + i];
        }

        this.footer = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * 32 bytes at 831..862, between the session key and the message.
     */
    public void loadChecksum() {
        byte[] bytes = new byte[32];

        for(int i = 0; i < 32; ++i) {
            bytes[i] = this.raw[831 + i];
        }

        this.checksum = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadExtra1() {
        this.extra1 = this.raw[1083];
    }

    /**
     * 34 bytes at 1085..1118, following the extra2 byte at 1084.
     */
    public void loadExtraText() {
        byte[] bytes = new byte[34];

        for(int i = 0; i < 34; ++i) {
            bytes[i] = this.raw[1085 + i];
        }

        this.extraText = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * 20 bytes at 779..798, after the account at 759..778; the session key starts right after.
     */
    public void loadPassword() {
        byte[] bytes = new byte[20];

        for(int i = 0; i < 20; ++i) {
            bytes[i] = this.raw[779 + i];
        }

        this.password = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadExtra2() {
        this.extra2 = this.raw[1084];
    }

    public void loadAccount() {
        byte[] bytes = new byte[20];

        for(int i = 0; i < 20; ++i) {
            bytes[i] = this.raw[759 + i];
        }

        this.account = TypeUtils.bytesToString(bytes, "GBK");
    }

    /**
     * Bytes 755..758, after the kind byte at 754 and before the account.
     */
    public void loadTimestamp() {
        byte[] bytes = new byte[4];

        for(int i = 0; i < 4; ++i) {
            bytes[i] = this.raw[755 + i];
        }

        this.timestamp = TypeUtils.bytesToInt(bytes);
    }

    public byte getExtra1() {
        return this.extra1;
    }

    public String getExtraText() {
        return this.extraText;
    }

    public byte getExtra2() {
        return this.extra2;
    }

    public String getAccount() {
        return this.account;
    }

    public byte getEncrypt() {
        return this.encrypt;
    }

    public byte getStatus() {
        return this.status;
    }

    public byte getRetry() {
        return this.retry;
    }

    public byte getPriority() {
        return this.priority;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        return this.version;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getDescription() {
        return this.description;
    }

    public byte getCompress() {
        return this.compress;
    }

    public byte getLastFlag() {
        return this.lastFlag;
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

    public byte getCrcFlag() {
        return this.crcFlag;
    }

    public long getResumeOffset() {
        return this.resumeOffset;
    }

    public String getMessage() {
        return this.message;
    }

    public byte getChannel() {
        return this.channel;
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

    public String getSessionKey() {
        return this.sessionKey;
    }

    public String getFooter() {
        return this.footer;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public String getPassword() {
        return this.password;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
