/*
 * Assembles a 355-byte login request from fixed slots that the setters fill and toBytes lays out
 * at absolute offsets. Most string setters encode as GBK or UTF-8, cap at the slot size and copy
 * into the existing array. setUserName, setDeviceId and setFirmwareVersion instead replace the
 * array with uncapped default-charset bytes. Numeric setters store ByteUtils big-endian encodings.
 */
package app.protocol;

import android.text.TextUtils;

import app.command.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class LoginRequest {

    /**
     * 4+2+50+100+100+20+1+50+10+1+15+2 = 355, which is the end of the checksum slot at 353–354.
     */
    private static int bufferSize = 4+2+50+100+100+20+1+50+10+1+15+2;
    private byte[] header = new byte[4];
    private byte[] commandCode = new byte[2];
    private byte[] deviceModel = new byte[50];
    private byte[] password = new byte[100];
    private byte[] remark = new byte[100];
    private byte[] checksum = new byte[2];
    private byte[] deviceId = new byte[20];
    private byte deviceType;
    private byte[] phoneNumber = new byte[50];
    private byte[] phoneNumberBuffer = new byte[15];
    private byte[] firmwareVersion = new byte[10];
    private byte flag;

    public byte[] toBytes() {
        // Offsets: header 0, command 4, device model 6, password 56, remark 156, device id 256,
        // type 276, phone number 277, firmware 327, flag 337, phone buffer 338, checksum 353. Each
        // position call restores the slot start, so a shorter replaced array leaves zeros and a
        // longer one is overwritten by the next slot's put.
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        buffer.put(header);
        buffer.position(4);
        buffer.put(commandCode);
        buffer.position(6);
        buffer.put(deviceModel);
        buffer.position(56);
        buffer.put(password);
        buffer.position(156);
        buffer.put(remark);
        buffer.position(256);
        buffer.put(deviceId);
        buffer.position(276);
        buffer.put(deviceType);
        buffer.position(277);
        buffer.put(phoneNumber);
        buffer.position(327);
        buffer.put(firmwareVersion);
        buffer.position(337);
        buffer.put(flag);
        buffer.position(338);
        // The phone buffer follows the flag at 338, ahead of the checksum that closes the packet.
        buffer.put(phoneNumberBuffer);

        buffer.position(353);
        buffer.put(checksum);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Empty or null becomes "0". Its GBK bytes are copied into the 15-byte phoneNumberBuffer slot
     * at offset 338, truncated at 15.
     */
    public void setPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) phone = "0";
        int len = 0;
        byte[] temp = new byte[0];
        try {
            temp = phone.getBytes("gbk");
            len = temp.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (len > phoneNumberBuffer.length) {
            len = phoneNumberBuffer.length;
        }
        for (int i=0; i<len; i++) {
            phoneNumberBuffer[i] = temp[i];
        }
    }

    /**
     * The GBK bytes of model go into the 50-byte phoneNumber array at offset 277, truncated at 50;
     * a null model throws.
     */
    public void setDeviceModel(String model) {
        int len = 0;
        byte[] temp = new byte[0];
        try {
            temp = model.getBytes("gbk");
            len = temp.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (len > phoneNumber.length) {
            len = phoneNumber.length;
        }
        for (int i=0; i<len; i++) {
            phoneNumber[i] = temp[i];
        }
    }

    /**
     * Null is ignored; the UTF-8 bytes fill the 100-byte slot at 56, truncated at 100.
     */
    public void setPassword(String pwd) {
        if (pwd == null) {
            return;
        }
        int len = 0;
        try {
            len = pwd.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (len > password.length) {
            len = password.length;
        }
        byte[] temp = new byte[0];
        try {
            temp = pwd.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i=0; i<len; i++) {
            password[i] = temp[i];
        }
    }

    /**
     * Empty or null becomes "unknow_id". The deviceModel array is replaced by its default-charset
     * bytes, which toBytes writes at offset 6.
     */
    public void setUserName(String id) {
        if (TextUtils.isEmpty(id)) id = "unknow_id";
        deviceModel = id.getBytes();
    }

    /**
     * Null is ignored; the UTF-8 bytes fill the 100-byte remark slot at 156, truncated at 100.
     */
    public void setRemark(String remark) {
        if (remark == null) {
            return;
        }
        int len = 0;
        try {
            len = remark.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (len > this.remark.length) {
            len = this.remark.length;
        }
        byte[] temp = new byte[0];
        try {
            temp = remark.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i=0; i<len; i++) {
            this.remark[i] = temp[i];
        }
    }

    /**
     * Replaces the slot at 256 with default-charset bytes; a null id throws.
     */
    public void setDeviceId(String id) {
        deviceId = id.getBytes();
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Stored big-endian and written last, at 353–354.
     */
    public void setChecksum(short checksum) {
        this.checksum = ByteUtils.shortToBytesBigEndian(checksum);
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setCommandCode(short commandCode) {
        this.commandCode = ByteUtils.shortToBytesBigEndian(commandCode);
    }

    public void setHeader(long header) {
        this.header = ByteUtils.longToBytesBigEndian(header);
    }

    public void setFirmwareVersion(String version) {
        firmwareVersion = version.getBytes();
    }
}
