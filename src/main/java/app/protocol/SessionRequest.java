/*
 * Builds an 80-byte session request: session id 0–3, IMEI 4–55, account 56–75, token 76–79.
 * Setters fill the fields, and toBytes places each one at its absolute offset. The numeric fields
 * use the ByteUtils little-endian encoding.
 */
package app.protocol;

import android.text.TextUtils;

import app.command.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class SessionRequest {

    private byte[] sessionId = new byte[4];
    private byte[] imei = new byte[52];
    private byte[] account = new byte[20];
    private byte[] token = new byte[4];

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(80);
        buffer.put(sessionId);
        buffer.position(4);
        buffer.put(imei);
        buffer.position(56);
        buffer.put(account);
        buffer.position(76);
        buffer.put(token);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Empty or null becomes "unknow_id"; the array is replaced by default-charset bytes with no
     * truncation to 52.
     */
    public void setImei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            imei = "unknow_id";
        }
        this.imei = imei.getBytes();
    }

    /**
     * GBK bytes are truncated at 20; a null account throws.
     */
    public void setAccount(String account) {
        int len = 0;
        try {
            len = account.getBytes("gbk").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (len > this.account.length) {
            len = this.account.length;
        }
        byte[] acc = new byte[0];
        try {
            acc = account.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i=0; i<len; i++) {
            this.account[i] = acc[i];
        }
    }

    public void setToken(long token) {
        this.token = ByteUtils.longToBytesLittleEndian(token);
    }

    public void setSessionId(long sessionId) {
        this.sessionId = ByteUtils.longToBytesLittleEndian(sessionId);
    }
}
