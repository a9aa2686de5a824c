/*
 * Builds a 184-byte install request from fixed-size slots that the setters fill and toBytes
 * serialises. Setters copy string bytes into the zero-initialised arrays, and toBytes places each
 * one at an absolute offset. The wire order (sequence, app name, package name, extra) therefore
 * differs from the field declaration order.
 */
package app.protocol;

import app.command.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class InstallRequest {

    private byte[] sequence = new byte[4];
    private byte[] extra = new byte[52];
    private byte[] appName = new byte[64];
    private byte[] packageName = new byte[64];

    public byte[] toBytes() {
        // Layout: sequence 0–3, app name 4–67, package name 68–131, extra 132–183.
        int bufferLen = 4 + 64 + 64 + 52;
        ByteBuffer buffer = ByteBuffer.allocate(bufferLen);
        buffer.put(sequence);
        buffer.position(4);
        buffer.put(appName);
        buffer.position(68);
        buffer.put(packageName);
        buffer.position(132);
        buffer.put(extra);
        buffer.flip();
        // array() returns the whole backing array, so flip does not change the 184 bytes returned.
        return buffer.array();
    }


    /**
     * Null is ignored. Otherwise the array is replaced by default-charset bytes truncated at 52.
     */
    public void setExtra(String extra) {
        if (extra == null) {
            return;
        }
        byte[] temp = extra.getBytes();
        this.extra = Arrays.copyOf(temp, Math.min(temp.length, 52));
    }

    /**
     * Null is ignored. Otherwise default-charset bytes are copied into the existing 64-byte slot,
     * bounded by the string's character count and by 64.
     */
    public void setPackageName(String packageName) {
        if (packageName == null) {
            return;
        }
        int len = packageName.length();
        if (len > this.packageName.length) {
            len = this.packageName.length;
        }
        byte[] temp = packageName.getBytes();
        for (int i=0; i<len; i++) {
            this.packageName[i] = temp[i];
        }
    }

    /**
     * Null is ignored. UTF-8 bytes are copied into the 64-byte slot, truncated at 64; only the
     * first len bytes are written, so bytes from a longer earlier name stay in place.
     */
    public void setAppName(String appName) {
        if (appName == null) {
            return;
        }
        int len = 0;
        try {
            len = appName.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (len > this.appName.length) {
            len = this.appName.length;
        }
        byte[] temp = new byte[0];
        try {
            temp = appName.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i=0; i<len; i++) {
            this.appName[i] = temp[i];
        }
    }

    /**
     * Stored as the ByteUtils big-endian encoding of seq; toBytes writes it at offset 0.
     */
    public void setSequence(long seq) {
        sequence = ByteUtils.longToBytesBigEndian(seq);
    }
}
