/*
 * Assembles the longer request packet, which adds a validity window, remark, machine code, owner
 * name and total size to the basic request fields. The String setters skip null input, and the
 * file name and path setters also skip empty input. They encode the user name and remark as GBK
 * and the other strings with the platform charset; numbers go through TypeUtils.longToBytes.
 * toBytes lays everything out in one 449-byte array.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ExtendedRequestPacket {
	private byte[] header = new byte[4];
	private byte[] userName = new byte[20];
	private byte[] filePath = new byte[36];
	private byte[] fileName = new byte[52];
	private byte flag;
	private byte[] startTime = new byte[4];
	private byte[] endTime = new byte[4];
	private byte[] applyId = new byte[20];
	private byte[] applyReason = new byte[60];
	private byte[] fileSize = new byte[4];
	private byte[] remark = new byte[200];
	private byte[] machineCode = new byte[20];
	private byte[] ownerName = new byte[20];
	private byte[] totalSize = new byte[4];

	/**
	 * The running sums place flag at 112, startTime at 113, endTime at 117, applyId at 121,
	 * applyReason at 141, fileSize at 201, remark at 205, machineCode at 405, ownerName at 425 and
	 * totalSize at 445, for 449 bytes in all.
	 */
	public byte[] toBytes() {
		ByteBuffer buf = ByteBuffer.allocate(4 + 20 + 36 + 52 + 1 + 4 + 4 + 20
				+ 60 + 4 + 200 + 20 + 20 + 4);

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

		buf.put(startTime);
		buf.position(4 + 20 + 36 + 52 + 1 + 4);

		buf.put(endTime);
		buf.position(4 + 20 + 36 + 52 + 1 + 4 + 4);

		buf.put(applyId);
		buf.position(4 + 20 + 36 + 52 + 1 + 4 + 4 + 20);

		// Unlike the other request packets, the reason is written whole with no Math.min limit and
		// takes its full 60-byte slot.
		buf.put(applyReason);
		buf.position(4 + 20 + 36 + 52 + 1 + 4 + 4 + 20 + 60);

		buf.put(fileSize);
		buf.position(4 + 20 + 36 + 52 + 1 + 4 + 4 + 20 + 60 + 4);

		buf.put(remark);
		buf.position(4 + 20 + 36 + 52 + 1 + 4 + 4 + 20 + 60 + 4 + 200);

		buf.put(machineCode);
		buf.position(4 + 20 + 36 + 52 + 1 + 4 + 4 + 20 + 60 + 4 + 200 + 20);

		buf.put(ownerName);
		buf.position(4 + 20 + 36 + 52 + 1 + 4 + 4 + 20 + 60 + 4 + 200 + 20
				+ 20);

		// This is the last field, so no position call follows; array() still returns the whole
		// 449-byte backing array regardless of flip.
		buf.put(this.totalSize);

		buf.flip();
		return buf.array();
	}

	/**
	 * The remark and the user name are the only fields here encoded as GBK, and each falls back to
	 * the platform charset if GBK is unavailable.
	 */
	public void setRemark(String remark) {
		if (remark == null)
			return;

		try {
			this.remark = remark.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			this.remark = remark.getBytes();
		}
	}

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

	public void setTotalSize(long totalSize) {
		this.totalSize = TypeUtils.longToBytes(totalSize);
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = TypeUtils.longToBytes(fileSize);
	}

	public void setEndTime(long endTime) {
		this.endTime = TypeUtils.longToBytes(endTime);
	}

	public void setStartTime(long startTime) {
		this.startTime = TypeUtils.longToBytes(startTime);
	}

	public void setOwnerName(String ownerName) {

		if (ownerName == null)
			return;

		this.ownerName = ownerName.getBytes();
	}

	public void setMachineCode(String machineCode) {

		if (machineCode == null)
			return;

		this.machineCode = machineCode.getBytes();
	}

	public void setHeader(long header) {
		this.header = TypeUtils.longToBytes(header);
	}
}
