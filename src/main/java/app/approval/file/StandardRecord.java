/*
 * Decodes a mid-sized approval record of at least 603 bytes into typed fields as soon as the
 * object is constructed. The constructor keeps the given array and calls every parse method once.
 * Each method copies a fixed slice and turns it into GBK text or an integer through TypeUtils, or
 * reads one flag byte. The methods share only rawData and each sets its own field, so call order
 * does not matter, and re-running one re-reads the current contents of the array. From offset 531
 * the layout departs from FullRecord, with a 4-byte count, the approval flow and a trailing
 * integer.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

/**
 * Record parsed from a fixed-layout byte array; text fields are GBK-encoded.
 */
public class StandardRecord  implements Serializable {
    /**
     * The caller's array, kept by reference. The highest index read is 602, so a shorter array
     * makes the constructor throw ArrayIndexOutOfBoundsException.
     */
    private byte [] rawData;
    /**
     * Byte layout: 0 approvalType; 1-4 serial; 5-56 applyGuid; 57-172 applyUserName; 173-192
     * applyDate; 193-447 fileName; 448-451 fileSize; 452-454 onlineCheck, machineCodeCheck,
     * onlyOneComputer; 455-458 useTimes; 459-478 useStartTime; 479-498 useEndTime; 499-530
     * openPassword; 531-534 noteCount; 535-598 approvalFlow; 599-602 tailLong. Bytes 0 to 530
     * match FullRecord.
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
    private long noteCount;
    private String approvalFlow;
    private long tailLong;

    /**
     * No field depends on another, so the calls could run in any order. An index error in one of
     * them stops construction, so no partly filled record is returned.
     */
    public StandardRecord(byte [] data){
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
        parseNoteCount();
        parseApprovalFlow();
        parseTailLong();
    }

    public void parseApprovalType(){
        approvalType = rawData[0];
    }

    public void parseSerialNo(){
        byte[] SerialNo =new byte[4];
        for(int i=0;i<SerialNo.length;i++){
            // Bytes 1 to 4 are converted to the serial number. Everything after them is 4 bytes
            // later than in CompactRecord, for example applyDate at 173 here against 169 there.
            SerialNo[i]=rawData[i+1];
        }
        this.serialNo = TypeUtils.bytesToInt(SerialNo);
    }

    public void parseApplyGuid(){
        byte[] ApplyGuid =new byte[52];
        for(int i=0;i<ApplyGuid.length;i++){
            ApplyGuid[i]=rawData[i+5];
        }


        this.applyGuid = TypeUtils.bytesToString(ApplyGuid,"GBK");
    }

    public void parseApplyUserName(){
        byte[] ApplyUserName =new byte[116];
        for(int i=0;i<ApplyUserName.length;i++){
            ApplyUserName[i]=rawData[i+57];
        }

        this.applyUserName = TypeUtils.bytesToString(ApplyUserName,"GBK");
    }

    public void parseApplyDate(){
        byte[] ApplyDate =new byte[20];
        for(int i=0;i<ApplyDate.length;i++){
            // applyDate follows the 116-byte user name (57 + 116 = 173).
            ApplyDate[i]=rawData[i+173];
        }

        this.applyDate = TypeUtils.bytesToString(ApplyDate,"GBK");
    }

    public void parseFileName(){
        byte[] FileName =new byte[255];
        for(int i=0;i<FileName.length;i++){
            // The file name fills 193 to 447, so fileSize starts at 193 + 255 = 448.
            FileName[i]=rawData[i+193];
        }

        this.fileName = TypeUtils.bytesToString(FileName,"GBK");
    }

    public void parseFileSize(){
        byte[] FileSize =new byte[4];
        for(int i=0;i<FileSize.length;i++){
            FileSize[i]=rawData[i+448];
        }

        this.fileSize = TypeUtils.bytesToInt(FileSize);
    }

    public void parseOnlineCheck(){
        // The three flag bytes 452 to 454 are read raw, with no decoding, so values above 127 read
        // back negative.
        this.onlineCheck = rawData[452];
    }

    public void parseMachineCodeCheck(){
        this.machineCodeCheck = rawData[453];
    }
    public void parseOnlyOneComputer(){
        this.onlyOneComputer = rawData[454];
    }
    public void parseUseTimes(){
        byte[] UseTimes =new byte[4];
        for(int i=0;i<UseTimes.length;i++){
            UseTimes[i]=rawData[i+455];
        }
        this.useTimes = TypeUtils.bytesToInt(UseTimes);
    }
    public void parseUseStartTime(){
        byte[] UseStartTime =new byte[20];
        for(int i=0;i<UseStartTime.length;i++){
            // useStartTime starts at 459, after the 4-byte useTimes at 455 to 458.
            UseStartTime[i]=rawData[i+459];
        }


        this.useStartTime = TypeUtils.bytesToString(UseStartTime,"GBK");
    }
    public void parseUseEndTime(){
        byte[] UseEndTime =new byte[20];
        for(int i=0;i<UseEndTime.length;i++){
            UseEndTime[i]=rawData[i+479];
        }


        this.useEndTime = TypeUtils.bytesToString(UseEndTime,"GBK");
    }
    public void parseOpenPassword(){
        byte[] OpenPassword =new byte[32];
        for(int i=0;i<OpenPassword.length;i++){
            // The open password spans 499 to 530 and is the last field laid out the same way as in
            // FullRecord.
            OpenPassword[i]=rawData[i+499];
        }


        this.openPassword = TypeUtils.bytesToString(OpenPassword,"GBK");
    }
    public void parseNoteCount(){
        byte[] NoteCount =new byte[4];
        for(int i=0;i<NoteCount.length;i++){
            // noteCount starts at 531 = 499 + 32, right after the open password. FullRecord reads
            // its recycle password from this offset, so the two layouts must not be swapped.
            NoteCount[i]=rawData[i+531];
        }


        this.noteCount = TypeUtils.bytesToInt(NoteCount);
    }
    public void parseApprovalFlow(){
        byte[] ApprovalFlow =new byte[64];
        for(int i=0;i<ApprovalFlow.length;i++){
            // approvalFlow starts at 535 = 531 + 4. FullRecord reads the same 64-byte field from
            // 773.
            ApprovalFlow[i]=rawData[i+535];
        }

        this.approvalFlow = TypeUtils.bytesToString(ApprovalFlow,"GBK");
    }
    public void parseTailLong(){
        byte[] TailLong =new byte[4];
        for(int i=0;i<TailLong.length;i++){
            // tailLong starts at 599 = 535 + 64 and ends at 602, the last byte this class reads.
            TailLong[i]=rawData[i+599];
        }

        this.tailLong = TypeUtils.bytesToInt(TailLong);
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getApplyUserName() {
        return applyUserName;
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

    public byte getMachineCodeCheck() {
        return machineCodeCheck;
    }

    public byte getOnlineCheck() {
        return onlineCheck;
    }

    public byte getOnlyOneComputer() {
        return onlyOneComputer;
    }

    public String getUseEndTime() {
        return useEndTime;
    }

    public String getUseStartTime() {
        return useStartTime;
    }

    public long getUseTimes() {
        return useTimes;
    }
}
