/*
 * Builds a 236-byte register request. Sequence, name, password and extra info occupy bytes 0–111,
 * and the remaining 124 bytes stay zero. Setters fill fixed-size arrays, and toBytes places them
 * at absolute offsets.
 */
package app.protocol;

import app.command.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RegisterRequest {

    private byte[] sequence = new byte[4];
    private byte[] name = new byte[20];
    private byte[] password = new byte[36];
    private byte[] extraInfo = new byte[52];


    public byte[] toBytes() {
        // Slots: sequence 0–3, name 4–23, password 24–59, extra 60–111.
        int bufferLength = 236;
        ByteBuffer buffer = ByteBuffer.allocate(bufferLength);
        buffer.put(sequence);
        buffer.position(4);
        buffer.put(name);
        buffer.position(24);
        buffer.put(password);
        buffer.position(60);
        buffer.put(extraInfo);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Null or blank input is ignored; default-charset bytes are copied, truncated at 36.
     */
    public void setPassword(String pwd) {
        if (pwd == null) {
            return;
        }
        if (pwd.trim().equals("")) {
            return;
        }
        int len = pwd.getBytes().length;
        if (len > password.length) {
            len = password.length;
        }
        byte[] temp = pwd.getBytes();
        for (int i=0; i<len; i++) {
            password[i] = temp[i];
        }
    }



    /**
     * GBK bytes are truncated at 20; a null name throws.
     */
    public void setName(String name) {
        int len = 0;
        byte[] temp = new byte[0];
        try {
            temp = name.getBytes("gbk");
            len = temp.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //把数据设置进去
        if (len > this.name.length) {
            len = this.name.length;
        }
        for (int i=0; i<len; i++) {
            this.name[i] = temp[i];
        }
    }

    public void setExtraInfo(String ext) {
        // copyOf truncates or zero-pads to exactly 52 bytes; for example, "abc" gives 3 bytes then
        // 49 zeros. A null ext throws.
        extraInfo = Arrays.copyOf(ext.getBytes(), 52);
    }

    /**
     * Little-endian, unlike the big-endian sequence in InstallRequest.
     */
    public void setSequence(long line) {
        sequence = ByteUtils.longToBytesLittleEndian(line);
    }
}
