/*
 * Assembles a 204-byte binary record from values set one at a time. Each field is held in its own
 * byte array, preset to a zero-filled array the size of its slot, and toBytes copies them in at
 * fixed offsets. Setters may be called in any order and any number of times, and a null argument
 * leaves the previous bytes in place. Text goes through String.getBytes, with GBK used only for
 * the driver name, and numbers go through TypeUtils.longToBytes. Bytes 0 to 111 use the same
 * offsets as ExtendedRecordBuilder and StandardRecordBuilder.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Builds a 204-byte record with each field written at a fixed offset.
 */
public class CompactRecordBuilder {

    private byte[] codeA;
    private byte[] driverName;
    private byte[] extraText;
    private byte[] addressText;
    private byte[] modeA;
    private byte[] modeB;
    private byte[] plateNumber;
    private byte[] remarkText;
    private byte[] modeC;

    public CompactRecordBuilder(){
        codeA = new byte[4];
        driverName = new byte[20];
        extraText = new byte[36];
        addressText = new byte[52];
        modeA = new byte[4];
        modeB = new byte[4];
        plateNumber = new byte[20];
        remarkText = new byte[60];
        modeC = new byte[4];
    }


    public byte[] toBytes(){
        // A fresh buffer is zero-filled, so a slot whose array is shorter than the slot keeps
        // zeros in its unused tail.
        ByteBuffer byteBuffer = ByteBuffer.allocate(204);
        byteBuffer.put(codeA);
        ((Buffer) byteBuffer).position(4);
        // Each position call before a put moves to the start of the next slot, whatever the
        // previous put wrote. An array longer than its slot runs into the next slot and is then
        // overwritten by that slot's put.
        byteBuffer.put(driverName);
        ((Buffer) byteBuffer).position(24);
        byteBuffer.put(extraText);
        ((Buffer) byteBuffer).position(60);
        byteBuffer.put(addressText);
        ((Buffer) byteBuffer).position(112);
        byteBuffer.put(modeA);
        ((Buffer) byteBuffer).position(116);
        byteBuffer.put(modeB);
        ((Buffer) byteBuffer).position(120);
        byteBuffer.put(plateNumber);
        ((Buffer) byteBuffer).position(140);
        // remarkText is given 60 bytes (140 to 199). More than 64 bytes here would pass the
        // 204-byte end and throw BufferOverflowException.
        byteBuffer.put(remarkText);
        ((Buffer) byteBuffer).position(200);
        byteBuffer.put(modeC);
        ((Buffer) byteBuffer).flip();
        // array() returns the whole backing array, all 204 bytes; the flip before it does not
        // change that.
        return byteBuffer.array();
    }

    public void setAddressText(String text) {
        // Both null and empty are ignored here, keeping the current slot. In the setters that
        // check only for null, an empty string sets a zero-length array, and that slot is written
        // as zeros as well.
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
            // Only the driver name is encoded as GBK; the other text setters use the platform
            // default charset. The default charset is used here only if GBK is unsupported.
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

    public void setModeB(long modeB) {
        this.modeB = TypeUtils.longToBytes(modeB);
    }

    public void setModeA(long modeA) {
        this.modeA = TypeUtils.longToBytes(modeA);
    }

    public void setModeC(long modeC) {
        this.modeC = TypeUtils.longToBytes(modeC);
    }

    public void setCodeA(long codeA) {
        this.codeA = TypeUtils.longToBytes(codeA);
    }

}
