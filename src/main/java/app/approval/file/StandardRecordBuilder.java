/*
 * Assembles a 189-byte binary record. Fields are held as zero-filled arrays sized to their slots,
 * setters replace them, and toBytes copies each one to a fixed offset. Bytes 0 to 111 match
 * CompactRecordBuilder and ExtendedRecordBuilder. After them come a single flag byte at 112, the
 * plate number at 113, a 52-byte remark at 133 and a trailing count at 185.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Builds a 189-byte record with each field written at a fixed offset.
 */
public class StandardRecordBuilder {

    private byte[] codeA;
    private byte[] driverName;
    private byte[] extraText;
    private byte[] addressText;
    private byte[] plateNumber;
    private byte[] remarkText;
    /**
     * The only one-byte slot. As a primitive it is 0 until setFlag is called, and toBytes writes
     * it with put(byte).
     */
    private byte flag;
    private byte[] count;

    public StandardRecordBuilder(){
        codeA = new byte[4];
        driverName = new byte[20];
        extraText = new byte[36];
        addressText = new byte[52];
        plateNumber = new byte[20];
        remarkText = new byte[52];
        count = new byte[4];
    }


    public byte[] toBytes(){
        // 189 = 185 + 4. The one-byte flag makes every later offset odd, for example plateNumber
        // at 113 and remarkText at 133.
        ByteBuffer byteBuffer = ByteBuffer.allocate(189);
        byteBuffer.put(codeA);
        ((Buffer) byteBuffer).position(4);
        byteBuffer.put(driverName);
        ((Buffer) byteBuffer).position(24);
        byteBuffer.put(extraText);
        ((Buffer) byteBuffer).position(60);
        byteBuffer.put(addressText);
        ((Buffer) byteBuffer).position(112);
        byteBuffer.put(flag);
        ((Buffer) byteBuffer).position(113);
        byteBuffer.put(plateNumber);
        ((Buffer) byteBuffer).position(133);
        // remarkText is given 52 bytes (133 to 184). More than 56 bytes would pass the end of the
        // 189-byte buffer and throw BufferOverflowException.
        byteBuffer.put(remarkText);
        ((Buffer) byteBuffer).position(185);
        byteBuffer.put(count);
        ((Buffer) byteBuffer).flip();
        return byteBuffer.array();
    }

    public void setAddressText(String text) {
        // Null and empty are both skipped here. Setters that check only for null let an empty
        // string through, and that slot is still written as zeros.
        if (null == text || "".equals(text)) {
            return;
        }
        this.addressText = text.getBytes();
    }

    public void setExtraText(String text) {
        if (null == text || "".equals(text)) {
            return;
        }
        this.extraText = text.getBytes();
    }

    public void setDriverName(String text) {
        if (null == text) {
            return;
        }
        try{
            // GBK is used only for the driver name; the other text fields use the platform default
            // charset.
            this.driverName = text.getBytes("GBK");
        }catch (UnsupportedEncodingException e){
            this.driverName = text.getBytes();
        }
    }

    public void setPlateNumber(String text) {
        if (null == text) {
            return;
        }
        this.plateNumber = text.getBytes();
    }

    public void setRemarkText(String text) {
        if (null == text) {
            return;
        }
        this.remarkText = text.getBytes();
    }

    public void setFlag(byte modeC){
        this.flag = modeC;
    }

    public void setCount(long count) {
        this.count = TypeUtils.longToBytes(count);
    }

    public void setCodeA(long codeA) {
        this.codeA = TypeUtils.longToBytes(codeA);
    }

}
