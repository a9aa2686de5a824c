/*
 * Reads a fixed 44-byte header into fields: a big-endian session id, version and checksum, and a
 * 32-byte device name.
 */
package app.protocol;

import app.command.ByteUtils;

public class HeaderPacket {

    long sessionId;     //2~5
    int version;        //6~7
    String deviceName;  //8~39
    long checksum;      //40~43

    public void parse(byte[] data) {
        byte[] temp = new byte[4];
        for (int i=0; i<4; i++) {
            temp[i] = data[i+2];
        }
        sessionId = ByteUtils.bytesToLongBigEndian(temp);
        version = ByteUtils.bytesToShortBigEndian(new byte[]{data[6], data[7]});
        // Decoded with the platform default charset; all 32 bytes are kept, including any zero
        // padding.
        deviceName = new String(data, 8, 32);
        temp = new byte[4];
        for (int i=0; i<4; i++) {
            temp[i] = data[i+40];
        }
        checksum = ByteUtils.bytesToLongBigEndian(temp);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getChecksum() {
        return checksum;
    }

    public int getVersion() {
        return version;
    }
}
