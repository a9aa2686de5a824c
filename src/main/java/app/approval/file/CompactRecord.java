/*
 * Decodes one fixed-layout binary record into typed fields as soon as the object is constructed.
 * The constructor keeps the given array and runs every parse method once. Each method copies a
 * fixed slice and converts it with TypeUtils, as GBK text or as a 4-byte integer, or reads a
 * single raw byte. The methods share only rawData and each writes its own field, so their call
 * order does not matter and any of them can be called again to re-read the array. The getters
 * return whatever the last parse stored.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

/**
 * Record parsed from a fixed-layout byte array; text fields are GBK-encoded.
 */
public class CompactRecord implements Serializable{
	/**
	 * Holds the caller's array itself, not a copy, so a re-run parse method sees any later change
	 * the caller makes. The highest index read is 494, so the array must be at least 495 bytes
	 * long or the constructor throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] rawData;
	
	/**
	 * Byte layout: 0 approvalType; 1-52 applyGuid; 53-168 applyUserName; 169-188 applyDate; 189-443
	 * fileName; 444-447 fileSize; 448-467 useStartTime; 468-487 useEndTime; 488-491 dataServerId;
	 * 492-494 approvalResult, isDir, fileState. With no 4-byte serial, fields through fileSize sit 4
	 * bytes before StandardRecord's (173 - 4 = 169 for applyDate); after fileSize the order differs.
	 */
	private  byte  approvalType;
	private  String  applyGuid;
	private  String  applyUserName;
	private  String  applyDate;
	private  String  fileName;
	private  long fileSize;
	private  String useStartTime;
	private  String useEndTime;
	private  long dataServerId;
	private byte approvalResult;
	private byte isDir;
	private byte fileState;

	public CompactRecord (byte [] data){
		rawData = data;
		parseApprovalType();
		parseApplyGuid();
		parseApplyUserName();
		parseApplyDate();
		parseFileName();
		parseFileSize();
		parseUseStartTime();
		parseUseEndTime();
		parseDataServerId();
		parseApprovalResult();
		parseIsDir();
		parseFileState();
	}

	public void parseApplyDate(){
		byte[] ApplyDate =new byte[20];
		for(int i=0;i<ApplyDate.length;i++){
			// applyDate starts right after the 116-byte user name (53 + 116 = 169). Shifting this
			// offset alone would pull in bytes of the name or of the file name.
			ApplyDate[i]=rawData[i+169];
		}

		this.applyDate = TypeUtils.bytesToString(ApplyDate,"GBK");
	}

	public void parseApplyGuid(){
		byte[] ApplyGuid =new byte[52];
		for(int i=0;i<ApplyGuid.length;i++){
			ApplyGuid[i]=rawData[i+1];
		}


		this.applyGuid = TypeUtils.bytesToString(ApplyGuid,"GBK");
	}

 	public void parseApplyUserName(){
		byte[] ApplyUserName =new byte[116];
		for(int i=0;i<ApplyUserName.length;i++){
			ApplyUserName[i]=rawData[i+53];
		}

		this.applyUserName = TypeUtils.bytesToString(ApplyUserName,"GBK");
	}

	public void parseApprovalResult(){
		// Bytes 492, 493 and 494 are single flags read as raw signed bytes with no decoding, so a
		// stored 0xFF reads back as -1.
		this.approvalResult = rawData[492];
	}

	public void parseApprovalType(){
		approvalType = rawData[0];
	}

	public void parseDataServerId(){
		byte[] DataServerId =new byte[4];
		for(int i=0;i<DataServerId.length;i++){
			// dataServerId follows the 20-byte end time (468 + 20 = 488) and is the last
			// multi-byte field before the three flag bytes.
			DataServerId[i]=rawData[i+488];
		}
		this.dataServerId = TypeUtils.bytesToInt(DataServerId);
	}

	public void parseFileName(){
		byte[] FileName =new byte[255];
		// The slot ends exactly where fileSize begins (189 + 255 = 444), so both offsets must move
		// together.
		for(int i=0;i<FileName.length;i++){
			FileName[i]=rawData[i+189];
		}

		this.fileName = TypeUtils.bytesToString(FileName,"GBK");
	}

	public void parseFileSize(){
		byte[] FileSize =new byte[4];
		for(int i=0;i<FileSize.length;i++){
			// fileSize takes the four bytes 444 to 447, and the use times start right after them
			// at 448.
			FileSize[i]=rawData[i+444];
		}

		this.fileSize = TypeUtils.bytesToInt(FileSize);
	}

	public void parseFileState() {
		this.fileState =rawData[494];

	}

	public void parseIsDir() {
		this.isDir =rawData[493];
	}

	/**
	 * Follows the 20-byte use start time (448 + 20 = 468).
	 */
	public void parseUseEndTime(){
		byte[] UseEndTime =new byte[20];
		for(int i=0;i<UseEndTime.length;i++){
			UseEndTime[i]=rawData[i+468];
		}


		this.useEndTime = TypeUtils.bytesToString(UseEndTime,"GBK");
	}

	public void parseUseStartTime(){
		byte[] UseStartTime =new byte[20];
		for(int i=0;i<UseStartTime.length;i++){
			UseStartTime[i]=rawData[i+448];
		}


		this.useStartTime = TypeUtils.bytesToString(UseStartTime,"GBK");
	}
	

	public String getApplyDate() {
		return applyDate;
	}

	public String getApplyGuid() {
		return applyGuid;
	}

	public String getApplyUserName() {
		return applyUserName;
	}

	public byte getApprovalResult() {
		return approvalResult;
	}

	public byte getApprovalType() {
		return approvalType;
	}

	public long getDataServerId() {
		return dataServerId;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public byte getFileState() {
		return fileState;
	}

	public byte getIsDir() {
		return isDir;
	}

	public String getUseEndTime() {
		return useEndTime;
	}

	public String getUseStartTime() {
		return useStartTime;
	}
}
