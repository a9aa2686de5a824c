/*
 * Reads a token from bytes 2–5 and a version from bytes 6–7, both little-endian, whereas
 * HeaderPacket reads the same offsets big-endian.
 */
package app.protocol;

import app.command.ByteUtils;

public class VersionPacket {

    long token;
    int version;

    public void parse(byte[] datas) {
        byte[] tokenBytes = new byte[4];
        for (int i=0; i<4; i++) {
            tokenBytes[i] = datas[2+i];
        }
        token = ByteUtils.bytesToLongLittleEndian(tokenBytes);
        version = ByteUtils.bytesToShortLittleEndian(new byte[]{datas[6], datas[7]});
    }

    public int getVersion() {
        return version;
    }
}
