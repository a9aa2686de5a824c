/*
 * Assembles the fixed-width binary request that asks for approval of a file. Setters turn strings
 * into bytes, using GBK for the user name and the platform default charset elsewhere, and turn
 * numbers into bytes via TypeUtils. toBytes then lays the fields out at fixed offsets in a
 * 189-byte array.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ApprovalRequestPacket {
	private byte[] header = new byte[4]; // 数据包头
	private byte[] userName = new byte[20]; // 申请人姓名 20 字节
	private byte[] filePath = new byte[36]; // 密文文件目录 20 + 16 个字节
	private byte[] fileName = new byte[52]; // 密文名称 20 + 32 个字节


	private byte[] applyId = new byte[20]; // 工号
	private byte[] applyReason = new byte[60]; // 申请原因 默认空
	
	private byte[] fileSize = new byte[4]; // 文件大小
	private byte flag; // 是否需要审批 默认 0x00
	
	/**
	 * Each position call jumps to the next field's fixed offset, so a value shorter than its slot
	 * leaves the zeroes that allocate fills in. The flag goes out after fileName at offset 112,
	 * not in declaration order.
	 */
	public byte[] toBytes() {
		// 申请原因在报文中只占 52 字节
		ByteBuffer buf = ByteBuffer.allocate(4 + 20 + 36 + 52 + 1 + 20 + 52 + 4);

		buf.put(header);
		buf.position(4);

		buf.put(userName);
		buf.position(4 + 20);

		buf.put(filePath);
		buf.position(4 + 20 + 36);

		buf.put(fileName);
		buf.position(4 + 20 + 36 + 52);

		buf.put(flag);
		buf.position(4 + 20 + 36 + 52 + 1);

		buf.put(applyId);
		buf.position(4 + 20 + 36 + 52 + 1 + 20);

		// Math.min also lets a shorter reason through: a 10-byte reason writes 10 bytes and leaves
		// 42 zeroes.
		buf.put(applyReason, 0, Math.min(applyReason.length, 52));
		buf.position(4 + 20 + 36 + 52 + 1 + 20 + 52);
		
		buf.put(fileSize);

		buf.flip();
		return buf.array();
	}

	/**
	 * Null or empty input keeps the previous bytes, which start as 52 zeroes.
	 */
	public void setFileName(String fileName) {

		if (fileName == null || "".equals(fileName))
			return;

		this.fileName = fileName.getBytes();
	}

	public void setFilePath(String filePath) {

		if (filePath == null || "".equals(filePath))
			return;

		this.filePath = filePath.getBytes();
	}

	public void setUserName(String userName) {
		if (userName == null)
			return;

		try {
			this.userName = userName.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			this.userName = userName.getBytes();
		}
	}

	/**
	 * Unlike setFileName, an empty id is accepted and replaces the default with an empty array, so
	 * its slot goes out as zeroes.
	 */
	public void setApplyId(String applyId) {
		if (applyId == null)
			return;
		this.applyId = applyId.getBytes();
	}
	
	public void setApplyReason(String applyReason) {
		if (applyReason == null)
			return;
		this.applyReason = applyReason.getBytes();
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}


	public void setFileSize(long fileSize) {
		this.fileSize = TypeUtils.longToBytes(fileSize);
	}

	public void setHeader(long header) {
		this.header = TypeUtils.longToBytes(header);
	}
}
