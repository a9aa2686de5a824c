/*
 * Decodes a login reply laid out as a flag byte at 0, a 52-byte GBK user name at 1..52 and a
 * 256-byte GBK token at 53..308, all read in the constructor.
 */
package app.approval.file;

import app.util.TypeUtils;

public class LoginReply {
    /**
     * 309 is 53 + 256, one past the last token byte.
     */
    private static int minVersion = 309;
    private byte[] raw;
    private String userName;
    private String token;

    public byte getFlag() {
        return this.flag;
    }

    public String getToken() {
        return this.token;
    }

    private byte flag;

    public LoginReply(byte[] data) {
        this.raw = data;
        loadFlag();
        loadUserName();
        loadToken();
    }

    /**
     * index is incremented before each read, so the loop copies raw[1] through raw[52] and skips
     * the flag byte.
     */
    public void loadUserName() {
        byte[] bytes = new byte[52];
        int index = 0;

        int i;
        for(i = 0; i < 52; ++i) {
            ++index;
            bytes[i] = this.raw[index];
        }

        this.userName = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadFlag() {
        this.flag = this.raw[0];
    }

    public void loadToken() {
        byte[] bytes = new byte[256];

        for(int i = 0; i < 256; ++i) {
            bytes[i] = this.raw[53 + i];
        }

        this.token = TypeUtils.bytesToString(bytes, "GBK");
    }

    public static int getMinVersion() {
        return minVersion;
    }

    public String getUserName() {
        return this.userName;
    }
}
