/*
 * Decodes the largest of these approval record layouts, at least 843 bytes with an optional byte
 * at 843, into typed fields as soon as the object is constructed. The constructor keeps the given
 * array and calls every parse method once. Each method copies a fixed slice and turns it into GBK
 * text or an integer through TypeUtils, or reads a single flag byte. The methods only read rawData
 * and each writes its own field, so their order does not matter and any one can be re-run. The
 * first 531 bytes use the same offsets as StandardRecord.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

/**
 * Record parsed from a fixed-layout byte array; text fields are GBK-encoded.
 */
public class FullRecord implements Serializable {
    /**
     * Kept by reference, not copied, so a re-run parse method sees any change the caller makes.
     * Every offset up to 842 is read without a length check, so an array shorter than 843 bytes
     * makes the constructor throw ArrayIndexOutOfBoundsException.
     */
    private byte[] rawData;

    /**
     * Byte layout, contiguous, inclusive: 0 approvalType; 1-4 serial; 5-56 applyGuid; 57-172
     * applyUserName; 173-192 applyDate; 193-447 fileName; 448-451 fileSize; 452-454 onlineCheck,
     * machineCodeCheck, onlyOneComputer; 455-458 useTimes; 459-478 useStartTime; 479-498
     * useEndTime; 499-530 openPassword; 531-562 recyclePassword; 563-762 hint; 763-768 allowEdit,
     * allowPrint, allowPrintScreen, openHintPermission, overTimeAutoDelete, userChooseOpen; 769-772
     * totalLong; 773-836 approvalFlow; 837-840 tailLong; 841 safeSoftware; 842 useEndTimeRemind;
     * 843 chooseVmOpen.
     */
    private byte approvalType;
    private String applyGuid;
    private long serialNo;
    private String applyUserName;
    private String applyDate;
    private String fileName;
    private long fileSize;
    private byte onlineCheck;
    private byte machineCodeCheck;
    private byte onlyOneComputer;
    private long useTimes;
    private String useStartTime;
    private String useEndTime;
    private String openPassword;
    private String recyclePassword;
    private String hint;
    private byte allowEdit;
    private byte allowPrint;
    private byte allowPrintScreen;
    private byte openHintPermission;
    private byte overTimeAutoDelete;
    private byte userChooseOpen;
    private long totalLong;
    private String approvalFlow;
    private long tailLong;
    private byte safeSoftware;
    private byte useEndTimeRemind;
    private byte chooseVmOpen;

    /**
     * Each call reads absolute offsets, so reordering these calls changes nothing. An index error
     * in any of them ends construction and no record is returned.
     */
    public FullRecord(byte [] data){
        rawData = data;
        parseApprovalType();
        parseSerialNo();
        parseApplyGuid();
        parseApplyUserName();
        parseApplyDate();
        parseFileName();
        parseFileSize();
        parseOnlineCheck();
        parseMachineCodeCheck();
        parseOnlyOneComputer();
        parseUseTimes();
        parseUseStartTime();
        parseUseEndTime();
        parseOpenPassword();
        parseRecyclePassword();
        parseHint();
        parseAllowEdit();
        parseAllowPrint();
        parseAllowPrintScreen();
        parseOpenHintPermission();
        parseOverTimeAutoDelete();
        parseUserChooseOpen();
        parseTotalLong();
        parseApprovalFlow();
        parseTailLong();
        parseSafeSoftware();
        parseUseEndTimeRemind();
        parseChooseVmOpen();
    }

    /**
     * Starts where the 116-byte applicant name ends (57 + 116 = 173); moving one offset shifts
     * every field after it.
     */
    public void parseApplyDate(){
        byte[] ApplyDate =new byte[20];
        for(int i=0;i<ApplyDate.length;i++){
            ApplyDate[i]=rawData[i+173];
        }

        applyDate = TypeUtils.bytesToString(ApplyDate,"GBK");
    }

    public void parseApprovalType(){
        approvalType = rawData[0];
    }

    /**
     * overTimeAutoDelete is byte 767, the fifth of six one-byte switches. The switches start at
     * 763, right after the 200-byte hint (563 + 200 = 763).
     */
    public void parseOverTimeAutoDelete(){
        overTimeAutoDelete = rawData[767];
    }

    public void parseUserChooseOpen(){
        userChooseOpen = rawData[768];
    }

    public void parseTailLong(){
        byte[] tailLong =new byte[4];
        for(int i=0;i<tailLong.length;i++){
            // tailLong follows the 64-byte approval flow (773 + 64 = 837) and ends at 840, just
            // before the flag bytes 841 to 843.
            tailLong[i]=rawData[i+837];
        }
        this.tailLong = TypeUtils.bytesToInt(tailLong);
    }

    public void parseFileName(){
        // The whole 255-byte slot, 193 to 447, is decoded; fileSize begins right after it at 448.
        byte[] FileName =new byte[255];
        for(int i=0;i<FileName.length;i++){
            FileName[i]=rawData[i+193];
        }

        fileName = TypeUtils.bytesToString(FileName,"GBK");
    }

    public void parseFileSize(){
        byte[] FileSize =new byte[4];
        for(int i=0;i<FileSize.length;i++){
            // fileSize follows the 255-byte file name (193 + 255 = 448) and occupies 448 to 451.
            FileSize[i]=rawData[i+448];
        }

        fileSize = TypeUtils.bytesToInt(FileSize);
    }

    public void parseTotalLong(){
        byte[] TotalLong =new byte[4];
        for(int i=0;i<TotalLong.length;i++){
            // totalLong fills 769 to 772, between the last switch byte at 768 and the approval
            // flow at 773.
            TotalLong[i]=rawData[i+769];
        }

        totalLong = TypeUtils.bytesToInt(TotalLong);
    }

    public void parseApprovalFlow(){
        byte[] ApprovalFlow =new byte[64];
        for(int i=0;i<ApprovalFlow.length;i++){
            // The 64-byte approval flow starts at 773 = 769 + 4. In StandardRecord the same field
            // sits at 535.
            ApprovalFlow[i]=rawData[i+773];
        }


       approvalFlow= TypeUtils.bytesToString(ApprovalFlow,"GBK");
    }

    /**
     * The byte at offset 843 is optional; shorter data leaves it 0.
     */
    public void parseChooseVmOpen(){
        // An array of exactly 843 bytes has indices 0 to 842, so length > 843 is the test that
        // makes index 843 readable. The else branch also resets the field if this method is re-run
        // on a shorter array.
        if(rawData.length>843){
            this.chooseVmOpen = rawData[843];
        }else{
            this.chooseVmOpen=0;
        }

    }

    public void parseSafeSoftware(){
        // Bytes 841 and 842 have no length check, unlike chooseVmOpen.
        safeSoftware = rawData[841];
    }
    public void parseUseEndTime(){
        byte[] UseEndTime =new byte[20];
        for(int i=0;i<UseEndTime.length;i++){
            // useEndTime follows the 20-byte start time (459 + 20 = 479).
            UseEndTime[i]=rawData[i+479];
        }


        useEndTime= TypeUtils.bytesToString(UseEndTime,"GBK");
    }

    public void parseUseEndTimeRemind(){
        this.useEndTimeRemind = rawData[842];
    }

    public void parseRecyclePassword(){
        byte[] RecyclePassword =new byte[32];
        for(int i=0;i<RecyclePassword.length;i++){
            // The recycle password follows the 32-byte open password (499 + 32 = 531).
            // StandardRecord reads its noteCount from this same offset, so passing one layout to
            // the other class gives wrong values from here on, with no error as long as the array
            // is long enough.
            RecyclePassword[i]=rawData[i+531];
        }


        recyclePassword= TypeUtils.bytesToString(RecyclePassword,"GBK");
    }
    public void parseHint(){
        byte[] Hint =new byte[200];
        for(int i=0;i<Hint.length;i++){
            // The 200-byte hint runs from 563 to 762, right after the recycle password (531 + 32 =
            // 563).
            Hint[i]=rawData[i+563];
        }

        hint = TypeUtils.bytesToString(Hint,"GBK");
    }
    public void parseUseStartTime(){
        byte[] useStartTime =new byte[20];
        for(int i=0;i<useStartTime.length;i++){
            useStartTime[i]=rawData[i+459];
        }

        this.useStartTime = TypeUtils.bytesToString(useStartTime,"GBK");
    }
    public void parseUseTimes(){
        byte[] UseTimes =new byte[4];
        for(int i=0;i<UseTimes.length;i++){
            // useTimes comes after the three check bytes at 452 to 454, so it starts at 455, which
            // is not a multiple of 4.
            UseTimes[i]=rawData[i+455];
        }
        this.useTimes = TypeUtils.bytesToInt(UseTimes);
    }
    public void parseApplyGuid(){
        byte[] ApplyGuid =new byte[52];
        for(int i=0;i<ApplyGuid.length;i++){
            // applyGuid starts at 5 because bytes 1 to 4 hold the serial number. In CompactRecord,
            // which has no serial, it starts at 1.
            ApplyGuid[i]=rawData[i+5];
        }

        this.applyGuid = TypeUtils.bytesToString(ApplyGuid,"GBK");
    }
    public void parseSerialNo(){
        byte[] SerialNo =new byte[4];
        for(int i=0;i<SerialNo.length;i++){
            // Bytes 1 to 4 are converted to the serial number, which is stored in a long field.
            SerialNo[i]=rawData[i+1];
        }

        this.serialNo = TypeUtils.bytesToInt(SerialNo);
    }
    public void parseApplyUserName(){
        byte[] ApplyUserName =new byte[116];
        for(int i=0;i<ApplyUserName.length;i++){
            ApplyUserName[i]=rawData[i+57];
        }

        this.applyUserName = TypeUtils.bytesToString(ApplyUserName,"GBK");
    }
    public void parseAllowEdit(){
        // allowEdit is the first switch, at 763. Like the other flags, it is a raw signed byte, so
        // values above 127 read back negative.
        allowEdit = rawData[763];
    }
    public void parseAllowPrint(){
        allowPrint = rawData[764];
    }
    public void parseAllowPrintScreen(){
        allowPrintScreen = rawData[765];
    }
    public void parseOpenHintPermission(){
        openHintPermission = rawData[766];
    }
    public void parseOnlineCheck(){
        // onlineCheck is the first of three flag bytes right after the 4-byte file size (448 + 4 =
        // 452).
        onlineCheck = rawData[452];
    }
    public void parseMachineCodeCheck(){
        machineCodeCheck = rawData[453];
    }
    public void parseOnlyOneComputer(){
        onlyOneComputer = rawData[454];
    }
    public void parseOpenPassword(){
        byte[] OpenPassword =new byte[32];
        for(int i=0;i<OpenPassword.length;i++){
            // The open password starts at 499 = 479 + 20, right after the end time, and spans 32
            // bytes.
            OpenPassword[i]=rawData[i+499];
        }


        openPassword= TypeUtils.bytesToString(OpenPassword,"GBK");
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public byte getAllowEdit() {
        return allowEdit;
    }

    public byte getAllowPrint() {
        return allowPrint;
    }

    public byte getAllowPrintScreen() {
        return allowPrintScreen;
    }

    public byte getOverTimeAutoDelete() {
        return overTimeAutoDelete;
    }

    public byte getUserChooseOpen() {
        return userChooseOpen;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getApprovalFlow() {
        return approvalFlow;
    }

    public byte getChooseVmOpen() {
        return chooseVmOpen;
    }

    public byte getOpenHintPermission() {
        return openHintPermission;
    }

    public byte getMachineCodeCheck() {
        return machineCodeCheck;
    }

    public byte getOnlineCheck() {
        return onlineCheck;
    }

    public byte getOnlyOneComputer() {
        return onlyOneComputer;
    }

    public byte getSafeSoftware() {
        return safeSoftware;
    }

    public String getUseEndTime() {
        return useEndTime;
    }

    public byte getUseEndTimeRemind() {
        return useEndTimeRemind;
    }

    public String getUseStartTime() {
        return useStartTime;
    }

    public long getUseTimes() {
        return useTimes;
    }
}
