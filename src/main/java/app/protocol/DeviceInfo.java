/*
 * Decodes a device information packet in the constructor: session id, protocol version, optional
 * client and server version strings, and a timestamp, each read from a fixed offset of the stored
 * byte array. The session id must be parsed first, because the version strings are read only when
 * it is at least 3.
 */
package app.protocol;

import android.util.Log;

import app.command.ByteUtils;

public class DeviceInfo {

    private long sessionId;
    private int version;
    private String clientVersion; //sessionId >= 3 且 data.length > 10 时解析
    private byte[] data;
    private String serverVersion;
    private long timestamp;


    /**
     * Data must hold at least 8 bytes, or the session id or version reads throw; the later fields
     * tolerate shorter input.
     */
    public DeviceInfo(byte[] data) {
        this.data = data;

        parseSessionId();
        parseVersion();
        parseVersions();
        parseTimestamp();
    }

    private void parseVersion() {
        byte[] temp = new byte[2];
        for (int i=0; i<2; i++) {
            temp[i] = data[i+6];
        }
        version = ByteUtils.bytesToShortBigEndian(temp);
    }

    private void parseVersions() {
        if (sessionId >= 3 &&
                data.length > 10) {
            // Takes bytes 8–27; slots past the end of data stay zero, so a 15-byte packet fills 7
            // bytes and leaves the other 13 of the 20-byte slot zero.
            byte[] dst = new byte[20];
            for (int i=0; i<20 && i+8 < data.length; i++) {
                dst[i] = data[i+8];
            }
            clientVersion = ByteUtils.bytesToString(dst, "GBK");
            Log.d("---Equipment", "szversion:" + clientVersion);

            //ServerVersion
            if (data.length > 28) {
                dst = new byte[20];
                System.arraycopy(data, 28, dst, 0, Math.min(20, data.length - 28));
                serverVersion = ByteUtils.bytesToString(dst, "GBK");
                Log.d("---Equipment", "szrLdServerVersion:"+serverVersion);

            }
        }
    }

    private void parseSessionId() {
        byte[] temp = new byte[4];
        for (int i=0; i<4; i++) {
            temp[i] = data[i+2];
        }
        sessionId = ByteUtils.bytesToLongBigEndian(temp);
    }

    private void parseTimestamp() {
        byte[] temp = new byte[4];
        for (int i=0; i<4; i++) {
            // Timestamp is bytes 48–51, and bytes beyond data stay zero. For example, a 50-byte
            // packet gives {d[48], d[49], 0, 0} before big-endian decoding.
            if (i + 28 + 20 >= data.length) {
                break;
            }
            temp[i] = data[i + 28 + 20];
        }
        timestamp = ByteUtils.bytesToLongBigEndian(temp);
    }

    public int getVersion() {
        return version;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }
}
