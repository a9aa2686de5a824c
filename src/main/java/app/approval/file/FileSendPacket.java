/*
 * Builds the fixed-width packet that sends a file's details together with its check and lock
 * flags. Setters encode the user name and reason as GBK and the other strings with the platform
 * charset. They ignore null input, and the date, name, path and id setters also ignore empty
 * input. toBytes writes the fields at fixed offsets into a 274-byte array.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class FileSendPacket {
	private byte[] header = new byte[4];    //数据包头
	private byte[] userName = new byte[20]; // 申请人姓名    20 字节
	private byte[] filePath = new byte[36]; //密文文件目录   20  + 16 个字节
	private byte[] fileName = new byte[52]; //密文名称       20  + 32 个字节
	private byte checkFlag ;	// 是否需要审批 默认 0x00
	private byte lockFlag ;	// 需要审批
	private byte[] applyId = new byte[20];
	private byte[] applyDate = new byte[20]; //申请时间 		默认空
	private byte[] applyReason = new byte[116]; // 申请原因 		默认空
	private byte[] fileSize = new byte[4];;	// 文件大小
	
	/**
	 * The offsets are checkFlag 112, lockFlag 113, applyId 114, applyDate 134, applyReason 154 and
	 * fileSize 270. Unwritten bytes of a short value stay zero because allocate zero-fills the
	 * buffer.
	 */
	public byte[] toBytes() {
		ByteBuffer buf = ByteBuffer.allocate(4 + 20 + 36 + 52 + 1 + 1 + 20 +  20 +  116 + 4);
		
		buf.put(header);
		buf.position(4);
		
		buf.put(userName);
		buf.position(4 + 20);
		
		buf.put(filePath);
		buf.position(4 + 20 + 36);
		
		buf.put(fileName);
		buf.position(4 + 20 + 36 + 52);
		
		buf.put(checkFlag);
		buf.position(4 + 20 + 36 + 52 + 1 );
		
		buf.put(lockFlag);
		buf.position(4 + 20 + 36 + 52 + 1 + 1);
		
		buf.put(applyId);
		buf.position(4 + 20 + 36 + 52 + 1 + 1 + 20);
		
		buf.put(applyDate);
		buf.position(4 + 20 + 36 + 52 + 1 + 1 + 20 + 20);
		
		// The reason is limited to its 116-byte slot: a 120-byte GBK reason sends only its first
		// 116 bytes, and a shorter one leaves trailing zeroes.
		buf.put(applyReason, 0, Math.min(applyReason.length, 116));
		buf.position(4 + 20 + 36 + 52 + 1 + 1 + 20 + 20 + 116);
		
		buf.put(fileSize);
		
		buf.flip();
		return buf.array();
	}

	public void setApplyReason(String applyReason) {
		
		if ( applyReason == null)
			return ;
		
		try {
			this.applyReason = applyReason.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			this.applyReason = applyReason.getBytes();
		}
	}
 
	public void setLockFlag(byte lockFlag) {
		this.lockFlag = lockFlag;
		
	}
	public void setCheckFlag(byte checkFlag) {
		this.checkFlag = checkFlag;
	}
	public void setApplyDate(String applyDate) {
		if ( applyDate ==null || "".equals(applyDate) )
			return ;
		
		this.applyDate = applyDate.getBytes();
	}
	public void setFileName(String fileName) {
		
		if ( fileName ==null || "".equals(fileName) )
			return ;
		
		this.fileName = fileName.getBytes();
	}
	public void setFilePath(String filePath) {
		
		if ( filePath ==null || "".equals(filePath) )
			return ;
		
		this.filePath = filePath.getBytes();
	}
	public void setFileSize(long fileSize) {
		this.fileSize = TypeUtils.longToBytes(fileSize);
	}
	/**
	 * Here an empty id is ignored and the 20 zero bytes are kept, whereas the request packets
	 * accept an empty id.
	 */
	public void setApplyId(String applyId) {
        if ( applyId ==null || "".equals(applyId) )
  			return ;
		this.applyId = applyId.getBytes();
	}
	public void setUserName(String userName) {
		if (userName == null)
			return ;
		
		try {
			this.userName = userName.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			this.userName = userName.getBytes();
		}
	}
	public void setHeader(long header) {
		this.header = TypeUtils.longToBytes(header);
	}
	
	
    
}
