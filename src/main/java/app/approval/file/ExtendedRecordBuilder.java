/*
 * Assembles a 192-byte binary record the same way as CompactRecordBuilder. Per-field arrays start
 * zero-filled and sized to their slots, setters replace them, and toBytes copies each one to a
 * fixed offset. Bytes 0 to 111 use the same slots as that builder. From 112 on, this record holds
 * a 52-byte note, the plate number at 164 and two numeric values at 184 and 188, instead of the
 * compact builder's modes, remark and trailing value.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Builds a 192-byte record with each field written at a fixed offset.
 */
public class ExtendedRecordBuilder {

    private byte[] codeA;
    private byte[] driverName;
    private byte[] extraText;
    private byte[] addressText;
    private byte[] noteText;
    private byte[] plateNumber;
    private byte[] modeA;
    private byte[] modeB;

    public ExtendedRecordBuilder(){
        codeA = new byte[4];
        driverName = new byte[20];
        extraText = new byte[36];
        addressText = new byte[52];
        noteText = new byte[52];
        plateNumber = new byte[20];
        modeA = new byte[4];
        modeB = new byte[4];
    }


    public byte[] toBytes(){
        // Slot boundaries fall at 4, 24, 60, 112, 164, 184, 188 and 192, each one the previous
        // offset plus that slot's length (for example 112 + 52 = 164). Unused bytes stay zero.
        ByteBuffer byteBuffer = ByteBuffer.allocate(192);
        byteBuffer.put(codeA);
        ((Buffer) byteBuffer).position(4);
        byteBuffer.put(driverName);
        ((Buffer) byteBuffer).position(24);
        byteBuffer.put(extraText);
        ((Buffer) byteBuffer).position(60);
        byteBuffer.put(addressText);
        ((Buffer) byteBuffer).position(112);
        byteBuffer.put(noteText);
        ((Buffer) byteBuffer).position(164);
        // The position call pins the plate number to 164 even if the note wrote more than 52
        // bytes; the plate number then overwrites the excess.
        byteBuffer.put(plateNumber);
        ((Buffer) byteBuffer).position(184);
        byteBuffer.put(modeA);
        ((Buffer) byteBuffer).position(188);
        // modeB is the last slot, at 188. More than 4 bytes written here would pass 192 and throw
        // BufferOverflowException.
        byteBuffer.put(modeB);
        ((Buffer) byteBuffer).flip();
        return byteBuffer.array();
    }

    public void setAddressText(String text) {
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
            // GBK applies only to the driver name; the other text fields use the platform default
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

    public void setNoteText(String text) {
        if (null == text) {
            return;
        }
        // Only null is skipped, so an empty note gives a zero-length array and the slot is written
        // as zeros.
        this.noteText = text.getBytes();
    }

    public void setModeA(long modeA) {
        this.modeA = TypeUtils.longToBytes(modeA);
    }

    public void setModeB(long modeB) {
        this.modeB = TypeUtils.longToBytes(modeB);
    }

    public void setCodeA(long codeA) {
        this.codeA = TypeUtils.longToBytes(codeA);
    }

}
