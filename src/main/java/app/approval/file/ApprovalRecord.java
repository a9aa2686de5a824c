/*
 * Decodes one fixed-layout binary approval record into typed fields. The constructor keeps the
 * byte array and immediately runs each parse method. Each one copies a fixed slice at a fixed
 * offset and converts it through TypeUtils, numbers as 4-byte integers and text as GBK strings.
 * The layout spans offsets 0 to 523, so the array must hold at least 524 bytes or construction
 * throws ArrayIndexOutOfBoundsException.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

public class ApprovalRecord implements Serializable {
    private byte flag ;
    private long sourceId;
    private String userName ;
    private String applyReason ;
    private String applyId ;
    private String remark ;
    private long startTime;
    private long endTime ;
    private String machineCode ;
    private long fileSize ;
    
    /**
     * Kept by reference after construction. The parse methods are public and re-read it, so
     * calling one again after the caller changes the array picks up the new bytes.
     */
    private byte[] data ;
    
    /**
     * The order of these calls does not affect the result, since each method reads its own
     * absolute offsets rather than a running cursor.
     */
    public ApprovalRecord(byte[] data) {
        this.data = data;
        parseFlag();
        parseSourceId();
        parseUserName();
        parseApplyReason();
        parseApplyId();
        parseRemark();
        parseStartTime();
        parseEndTime();
        parseMachineCode();
        parseFileSize();
    }
    
    public void parseFlag() {
        this.flag = this.data[0];
    }
    
    public void parseSourceId() {
        byte[] source = new byte[4];
        
        for (int i = 0 ; i < 4 ; i++)
            source[i] = this.data[i+1];
        
    	this.sourceId = TypeUtils.bytesToInt(source);
    }
    
    /**
     * The name occupies offsets 5 to 56, directly after the 1-byte flag and the 4-byte source id,
     * and all 52 bytes are passed to bytesToString.
     */
    public void parseUserName() {
        byte[] user = new byte[52];
        
        for (int i = 0 ; i < 52 ; i++)
            user[i] = this.data[i + 5];
        
        this.userName = TypeUtils.bytesToString(user, "GBK");
    }
    
    public void parseApplyReason() {
        byte[] reason = new byte[116];
    
        for (int i = 0 ; i < 116 ; i++)
            reason[i] = this.data[i + 57];
    
        this.applyReason = TypeUtils.bytesToString(reason, "GBK");
    }
    
    public void parseApplyId() {
        byte[] id = new byte[20];
        
        for (int i = 0 ; i < 20 ; i++)
            id[i] = this.data[i + 173];
        
        this.applyId = TypeUtils.bytesToString(id, "GBK");
    }
    
    /**
     * The remark is the largest slot, 255 bytes at offsets 193 to 447, which is why the start time
     * begins at 448.
     */
    public void parseRemark() {
        byte[] _remark = new byte[255];
        
        for (int i = 0 ; i < 255 ; i++)
            _remark[i] = this.data[i + 193];
    
        this.remark = TypeUtils.bytesToString(_remark, "GBK");
    }
    
    public void parseStartTime() {
        byte[] _startTime = new byte[4];

        for (int i = 0 ; i < 4 ; i++)
            _startTime[i] = this.data[i + 448];

        this.startTime = TypeUtils.bytesToInt(_startTime);
    }
    
    public void parseEndTime() {
        byte[] _endTime = new byte[4];

        for (int i = 0 ; i < 4 ; i++)
            _endTime[i] = this.data[i + 452];

        this.endTime = TypeUtils.bytesToInt(_endTime);
    }
    
    public void parseMachineCode() {
        byte[] mc = new byte[64];
        
        for (int i = 0 ; i < 64 ; i++)
            mc[i] = this.data[i + 456];
        
        this.machineCode = TypeUtils.bytesToString(mc, "GBK");
    }
    
    /**
     * The last slot covers offsets 520 to 523; any bytes beyond 523 in the array are ignored.
     */
    public void parseFileSize() {
        byte[] _fileSize = new byte[4];
        
        for (int i = 0 ; i < 4 ; i++)
            _fileSize[i] = this.data[i + 520];
        
        this.fileSize = TypeUtils.bytesToInt(_fileSize);
    }

	public String getApplyId() {
		return applyId;
	}

	public String getApplyReason() {
		return applyReason;
	}

	public String getRemark() {
		return remark;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getMachineCode() {
		return machineCode;
	}

	public long getFileSize() {
		return fileSize;
	}

}
