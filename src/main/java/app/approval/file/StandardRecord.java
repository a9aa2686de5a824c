package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

/**
 * Record parsed from a fixed-layout byte array; text fields are GBK-encoded.
 */
public class StandardRecord  implements Serializable {
    /**
     * Held by reference; all fields are decoded once in the constructor.
     */
    private byte [] rawData;
    /**
     * Byte layout: 0 version; 1-4 serial; 5-56 owner; 57-172 address; 173-192 plate; 193-447
     * remark; 448-451 codeA; 452-454 modeA, modeB, modeC; 455-458 count; 459-478 driver; 479-498
     * vehicle; 499-530 noteA; 531-534 noteCount; 535-598 detail; 599-602 tailLong. Bytes 0 to 530
     * match FullRecord.
     */
    private byte versionCode;
    private String ownerName;
    private long serialNo;
    private String addressText;
    private String plateNumber;
    private String remarkText;
    private long codeA;
    private byte modeA;
    private byte modeB;
    private byte modeC;
    private long count;
    private String driverName;
    private String vehicleCode;
    private String noteA;
    private long noteCount;
    private String detailText;
    private long tailLong;

    /**
     * Each parse reads only fixed offsets, so order does not matter. Bytes 0 to 602 are required;
     * a shorter array throws ArrayIndexOutOfBoundsException and null throws NullPointerException.
     */
    public StandardRecord(byte [] data){
        rawData = data;
        parseVersionCode();
        parseSerialNo();
        parseOwnerName();
        parseAddressText();
        parsePlateNumber();
        parseRemarkText();
        parseCodeA();
        parseModeA();
        parseModeB();
        parseModeC();
        parseCount();
        parseDriverName();
        parseVehicleCode();
        parseNoteA();
        parseNoteCount();
        parseDetailText();
        parseTailLong();
    }

    public void parseVersionCode(){
        versionCode = rawData[0];
    }

    public void parseSerialNo(){
        byte[] SerialNo =new byte[4];
        for(int i=0;i<SerialNo.length;i++){
            SerialNo[i]=rawData[i+1];
        }
        this.serialNo = TypeUtils.bytesToInt(SerialNo);
    }

    public void parseOwnerName(){
        byte[] OwnerName =new byte[52];
        for(int i=0;i<OwnerName.length;i++){
            OwnerName[i]=rawData[i+5];
        }


        this.ownerName = TypeUtils.bytesToString(OwnerName,"GBK");
    }

    public void parseAddressText(){
        byte[] AddressText =new byte[116];
        for(int i=0;i<AddressText.length;i++){
            AddressText[i]=rawData[i+57];
        }

        this.addressText = TypeUtils.bytesToString(AddressText,"GBK");
    }

    public void parsePlateNumber(){
        byte[] PlateNumber =new byte[20];
        for(int i=0;i<PlateNumber.length;i++){
            PlateNumber[i]=rawData[i+173];
        }

        this.plateNumber = TypeUtils.bytesToString(PlateNumber,"GBK");
    }

    public void parseRemarkText(){
        byte[] RemarkText =new byte[255];
        for(int i=0;i<RemarkText.length;i++){
            RemarkText[i]=rawData[i+193];
        }

        this.remarkText = TypeUtils.bytesToString(RemarkText,"GBK");
    }

    public void parseCodeA(){
        byte[] CodeA =new byte[4];
        for(int i=0;i<CodeA.length;i++){
            CodeA[i]=rawData[i+448];
        }

        this.codeA = TypeUtils.bytesToInt(CodeA);
    }

    public void parseModeA(){
        this.modeA = rawData[452];
    }

    public void parseModeB(){
        this.modeB = rawData[453];
    }
    public void parseModeC(){
        this.modeC = rawData[454];
    }
    public void parseCount(){
        byte[] Count =new byte[4];
        for(int i=0;i<Count.length;i++){
            Count[i]=rawData[i+455];
        }
        this.count = TypeUtils.bytesToInt(Count);
    }
    public void parseDriverName(){
        byte[] DriverName =new byte[20];
        for(int i=0;i<DriverName.length;i++){
            DriverName[i]=rawData[i+459];
        }


        this.driverName = TypeUtils.bytesToString(DriverName,"GBK");
    }
    public void parseVehicleCode(){
        byte[] DriverName =new byte[20];
        for(int i=0;i<DriverName.length;i++){
            DriverName[i]=rawData[i+479];
        }


        this.vehicleCode = TypeUtils.bytesToString(DriverName,"GBK");
    }
    public void parseNoteA(){
        byte[] DriverName =new byte[32];
        for(int i=0;i<DriverName.length;i++){
            DriverName[i]=rawData[i+499];
        }


        this.noteA = TypeUtils.bytesToString(DriverName,"GBK");
    }
    /**
     * Four bytes at 531; FullRecord reads a 32-byte note at this offset, so the two layouts
     * diverge here.
     */
    public void parseNoteCount(){
        byte[] DriverName =new byte[4];
        for(int i=0;i<DriverName.length;i++){
            DriverName[i]=rawData[i+531];
        }


        this.noteCount = TypeUtils.bytesToInt(DriverName);
    }
    public void parseDetailText(){
        // 64 bytes ending at 598; tailLong follows at 599, making 603 the minimum length.
        byte[] DetailText =new byte[64];
        for(int i=0;i<DetailText.length;i++){
            DetailText[i]=rawData[i+535];
        }

        this.detailText = TypeUtils.bytesToString(DetailText,"GBK");
    }
    public void parseTailLong(){
        byte[] TailLong =new byte[4];
        for(int i=0;i<TailLong.length;i++){
            TailLong[i]=rawData[i+599];
        }

        this.tailLong = TypeUtils.bytesToInt(TailLong);
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getAddressText() {
        return addressText;
    }

    public String getRemarkText() {
        return remarkText;
    }

    public long getCodeA() {
        return codeA;
    }

    public String getDetailText() {
        return detailText;
    }

    public byte getModeB() {
        return modeB;
    }

    public byte getModeA() {
        return modeA;
    }

    public byte getModeC() {
        return modeC;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public String getDriverName() {
        return driverName;
    }

    public long getCount() {
        return count;
    }
}
