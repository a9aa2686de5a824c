/*
 * Decodes a fixed-layout status packet. The constructor runs one parser per field over the stored
 * array, and each parser reads a fixed offset, so the calls work in any order. Multi-byte numbers
 * are big-endian through ByteUtils, and title, description and url are UTF-8 slots. The
 * no-argument constructor instead leaves every field at its default for the setters to fill;
 * setters change fields only, never the data array.
 */
package app.protocol;

import app.command.ByteUtils;

public class PacketMessage {

    private byte packetType;
    private int protocolVersion;
    private int errorCode;
    private int resultCode;
    private int dataLength;
    private int retCode;
    private long startTime;
    private long endTime;
    private long totalSize;
    private byte level;
    private byte status;
    private byte subStatus;
    private byte mode;
    private byte option;
    private byte wordType;
    private String title;       //偏移28，64字节
    private String description; //偏移92，256字节
    private String url;         //偏移348，64字节
    private byte[] data;


    /**
     * 1+2+2+2+2+2+4+4+4+1+1+1+1+1+64+256+64 = 412, the end of the url slot (348 + 64).
     */
    private static int bufferSize = 1+2+2+2+2+2+
            4+4+4+1+1+1+1+1+64+256+64;

    public PacketMessage() {

    }



    /**
     * Bytes 9–10.
     */
    private void parseRetCode() {
        byte[] temp = new byte[2];
        for (int i=0; i<2; i++) {
            temp[i] = data[i+9];
        }
        retCode = ByteUtils.bytesToShortBigEndian(temp);
    }

    /**
     * Byte 0.
     */
    private void parsePacketType() {
        this.packetType = data[0];
    }

    private void parseDescription() {
        byte[] dst = new byte[256];
        for (int i=0; i<256; i++) {
            dst[i] = data[i+92];
        }
        this.description = ByteUtils.bytesToString(dst, "utf-8");
    }

    private void parseUrl() {
        byte[] dst = new byte[64];
        for (int i=0; i<64; i++) {
            dst[i] = data[i+348];
        }
        this.url = ByteUtils.bytesToString(dst, "utf-8");
    }

    /**
     * Bytes 19–22.
     */
    private void parseTotalSize() {
        byte[] temp = new byte[4];
        for (int i=0; i<4; i++) {
            temp[i] = data[i+19];
        }
        this.totalSize = ByteUtils.bytesToLongBigEndian(temp);
    }

    /**
     * Byte 27, the last of the single-byte fields (level 23, status 24, sub-status 25, mode 26)
     * before the title at 28.
     */
    private void parseOption() {
        this.option = data[27];
    }

    private void parseMode() {
        this.mode = data[26];
    }

    private void parseSubStatus() {
        subStatus = data[25];
    }

    private void parseLevel() {
        level = data[23];
    }

    /**
     * Bytes 7–8.
     */
    private void parseDataLength() {
        byte[] temp = new byte[2];
        for (int i=0; i<2; i++) {
            temp[i] = data[i+7];
        }
        this.dataLength = ByteUtils.bytesToShortBigEndian(temp);
    }

    private void parseStatus() {
        status = data[24];
    }

    /**
     * Bytes 5–6.
     */
    private void parseResultCode() {
        byte[] temp = new byte[2];
        for (int i=0; i<2; i++) {
            temp[i] = data[i+5];
        }
        this.resultCode = ByteUtils.bytesToShortBigEndian(temp);
    }

    /**
     * Bytes 3–4.
     */
    private void parseErrorCode() {
        byte[] temp = new byte[2];
        for (int i=0; i<2; i++) {
            temp[i] = data[i+3];
        }
        errorCode = ByteUtils.bytesToShortBigEndian(temp);
    }

    /**
     * Bytes 1–2, right after the packet type byte.
     */
    private void parseProtocolVersion() {
        byte[] temp = new byte[2];
        for (int i=0; i<2; i++) {
            temp[i] = data[i+1];
        }
        protocolVersion = ByteUtils.bytesToShortBigEndian(temp);
    }

    /**
     * Bytes 15–18, between the start time at 11 and the total size at 19.
     */
    private void parseEndTime() {
        byte[] temp = new byte[4];
        for (int i=0; i<4; i++) {
            temp[i] = data[i+15];
        }
        endTime = ByteUtils.bytesToLongBigEndian(temp);
    }

    private void parseStartTime() {
        byte[] temp = new byte[4];
        for (int i=0; i<4; i++) {
            temp[i] = data[i+11];
        }
        this.startTime = ByteUtils.bytesToLongBigEndian(temp);
    }

    private void parseTitle() {
        byte[] dst = new byte[64];
        for (int i=0; i<64; i++) {
            dst[i] = data[i+28];
        }
        title = ByteUtils.bytesToString(dst, "utf-8");
    }

    /**
     * Data must hold 412 bytes (bufferSize). A shorter array throws ArrayIndexOutOfBoundsException
     * at the first field past its end; for example, 300 bytes read the title but fail in
     * parseDescription, which needs index 347. wordType has no parser and stays zero.
     */
    public PacketMessage(byte[] data) {
        this.data = data;

        parsePacketType();
        parseProtocolVersion();
        parseErrorCode();
        parseResultCode();
        parseDataLength();
        parseRetCode();
        parseStartTime();
        parseEndTime();
        parseTotalSize();
        parseLevel();
        parseStatus();
        parseSubStatus();
        parseMode();
        parseOption();
        parseTitle();
        parseDescription();
        parseUrl();
    }


    /**
     * Returns 412, the number of bytes the byte[] constructor reads.
     */
    public static int getSize() {
        return bufferSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setPacketType(byte packetType) {
        this.packetType = packetType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOption(byte option) {
        this.option = option;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setWordType(byte wordType) {
        this.wordType = wordType;
    }

    public void setSubStatus(byte subStatus) {
        this.subStatus = subStatus;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getRetCode() {
        return retCode;
    }

    public byte getPacketType() {
        return packetType;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public byte getOption() {
        return option;
    }

    public byte getMode() {
        return mode;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
