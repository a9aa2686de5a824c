package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

/**
 * Record parsed from a fixed-layout byte array; text fields are GBK-encoded.
 */
public class FullRecord implements Serializable {
    /**
     * Held by reference, not copied. Every field is decoded once in the constructor, so later
     * changes to this array do not alter the parsed values.
     */
    private byte[] rawData;

    /**
     * Byte layout, contiguous, inclusive: 0 version; 1-4 serial; 5-56 owner; 57-172 address;
     * 173-192 plate; 193-447 remark; 448-451 codeA; 452-454 modeA, modeB, modeC; 455-458 count;
     * 459-478 driver; 479-498 vehicle; 499-530 noteA; 531-562 noteB; 563-762 detail; 763-768 type,
     * level, status, kind, seal, sign; 769-772 totalLong; 773-836 extra; 837-840 tailLong; 841
     * end; 842 aux; 843 pad.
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
    private String noteB;
    private String detailText;
    private byte typeCode;
    private byte levelCode;
    private byte statusCode;
    private byte kindCode;
    private byte sealCode;
    private byte signCode;
    private long totalLong;
    private String extraText;
    private long tailLong;
    private byte endCode;
    private byte flagAux;
    private byte flagPad;

    /**
     * Each parse method reads only its own fixed offsets, so call order does not change the
     * result. Bytes 0 to 842 are required: a shorter array throws ArrayIndexOutOfBoundsException
     * and null throws NullPointerException, aborting construction.
     */
    public FullRecord(byte [] data){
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
        parseNoteB();
        parseDetailText();
        parseTypeCode();
        parseLevelCode();
        parseStatusCode();
        parseKindCode();
        parseSealCode();
        parseSignCode();
        parseTotalLong();
        parseExtraText();
        parseTailLong();
        parseEndCode();
        parseFlagAuxByte();
        parseFlagPadByte();
    }

    /**
     * Starts where the 116-byte address ends (57 + 116 = 173); moving one offset shifts every
     * field after it.
     */
    public void parsePlateNumber(){
        byte[] PlateNumber =new byte[20];
        for(int i=0;i<PlateNumber.length;i++){
            PlateNumber[i]=rawData[i+173];
        }

        plateNumber = TypeUtils.bytesToString(PlateNumber,"GBK");
    }

    public void parseVersionCode(){
        versionCode = rawData[0];
    }

    public void parseSealCode(){
        sealCode = rawData[767];
    }

    public void parseSignCode(){
        signCode = rawData[768];
    }

    /**
     * The local array shadows the field, so the store must go through this.tailLong.
     */
    public void parseTailLong(){
        byte[] tailLong =new byte[4];
        for(int i=0;i<tailLong.length;i++){
            tailLong[i]=rawData[i+837];
        }
        this.tailLong = TypeUtils.bytesToInt(tailLong);
    }

    public void parseRemarkText(){
        // The whole 255-byte slot, 193 to 447, is decoded; codeA begins right after it at 448.
        byte[] RemarkText =new byte[255];
        for(int i=0;i<RemarkText.length;i++){
            RemarkText[i]=rawData[i+193];
        }

        remarkText = TypeUtils.bytesToString(RemarkText,"GBK");
    }

    public void parseCodeA(){
        byte[] CodeA =new byte[4];
        for(int i=0;i<CodeA.length;i++){
            CodeA[i]=rawData[i+448];
        }

        codeA = TypeUtils.bytesToInt(CodeA);
    }

    public void parseTotalLong(){
        byte[] TotalLong =new byte[4];
        for(int i=0;i<TotalLong.length;i++){
            TotalLong[i]=rawData[i+769];
        }

        totalLong = TypeUtils.bytesToInt(TotalLong);
    }

    public void parseExtraText(){
        byte[] ExtraText =new byte[64];
        for(int i=0;i<ExtraText.length;i++){
            ExtraText[i]=rawData[i+773];
        }


       extraText= TypeUtils.bytesToString(ExtraText,"GBK");
    }

    /**
     * The byte at offset 843 is optional; shorter data leaves it 0.
     */
    public void parseFlagPadByte(){
        // The other fields need 843 bytes; only an array of 844 or more carries this byte, and the
        // default 0 cannot be told apart from a stored zero.
        if(rawData.length>843){
            this.flagPad = rawData[843];
        }else{
            this.flagPad=0;
        }

    }

    public void parseEndCode(){
        endCode = rawData[841];
    }
    public void parseVehicleCode(){
        byte[] VehicleCode =new byte[20];
        for(int i=0;i<VehicleCode.length;i++){
            VehicleCode[i]=rawData[i+479];
        }


        vehicleCode= TypeUtils.bytesToString(VehicleCode,"GBK");
    }

    public void parseFlagAuxByte(){
        this.flagAux = rawData[842];
    }

    /**
     * Bytes 0 to 530 match StandardRecord; from 531 the layouts part, with a 32-byte note here
     * where StandardRecord reads a 4-byte count.
     */
    public void parseNoteB(){
        byte[] NoteB =new byte[32];
        for(int i=0;i<NoteB.length;i++){
            NoteB[i]=rawData[i+531];
        }


        noteB= TypeUtils.bytesToString(NoteB,"GBK");
    }
    public void parseDetailText(){
        byte[] DetailText =new byte[200];
        for(int i=0;i<DetailText.length;i++){
            DetailText[i]=rawData[i+563];
        }

        detailText = TypeUtils.bytesToString(DetailText,"GBK");
    }
    public void parseDriverName(){
        byte[] driverName =new byte[20];
        for(int i=0;i<driverName.length;i++){
            driverName[i]=rawData[i+459];
        }

        this.driverName = TypeUtils.bytesToString(driverName,"GBK");
    }
    public void parseCount(){
        byte[] Count =new byte[4];
        for(int i=0;i<Count.length;i++){
            Count[i]=rawData[i+455];
        }
        this.count = TypeUtils.bytesToInt(Count);
    }
    public void parseOwnerName(){
        byte[] OwnerName =new byte[52];
        for(int i=0;i<OwnerName.length;i++){
            OwnerName[i]=rawData[i+5];
        }

        this.ownerName = TypeUtils.bytesToString(OwnerName,"GBK");
    }
    public void parseSerialNo(){
        byte[] SerialNo =new byte[4];
        for(int i=0;i<SerialNo.length;i++){
            SerialNo[i]=rawData[i+1];
        }

        this.serialNo = TypeUtils.bytesToInt(SerialNo);
    }
    public void parseAddressText(){
        byte[] AddressText =new byte[116];
        for(int i=0;i<AddressText.length;i++){
            AddressText[i]=rawData[i+57];
        }

        this.addressText = TypeUtils.bytesToString(AddressText,"GBK");
    }
    public void parseTypeCode(){
        typeCode = rawData[763];
    }
    public void parseLevelCode(){
        levelCode = rawData[764];
    }
    public void parseStatusCode(){
        statusCode = rawData[765];
    }
    public void parseKindCode(){
        kindCode = rawData[766];
    }
    public void parseModeA(){
        modeA = rawData[452];
    }
    public void parseModeB(){
        modeB = rawData[453];
    }
    public void parseModeC(){
        modeC = rawData[454];
    }
    public void parseNoteA(){
        byte[] NoteA =new byte[32];
        for(int i=0;i<NoteA.length;i++){
            NoteA[i]=rawData[i+499];
        }


        noteA= TypeUtils.bytesToString(NoteA,"GBK");
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getAddressText() {
        return addressText;
    }

    public byte getTypeCode() {
        return typeCode;
    }

    public byte getLevelCode() {
        return levelCode;
    }

    public byte getStatusCode() {
        return statusCode;
    }

    public byte getSealCode() {
        return sealCode;
    }

    public byte getSignCode() {
        return signCode;
    }

    public String getRemarkText() {
        return remarkText;
    }

    public long getCodeA() {
        return codeA;
    }

    public String getExtraText() {
        return extraText;
    }

    public byte getFlagPad() {
        return flagPad;
    }

    public byte getKindCode() {
        return kindCode;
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

    public byte getEndCode() {
        return endCode;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public byte getFlagAux() {
        return flagAux;
    }

    public String getDriverName() {
        return driverName;
    }

    public long getCount() {
        return count;
    }
}
