/*
 * Decodes the 9-byte header at the start of a response: a 4-byte serial number at offset 0, a
 * 2-byte sequence at 4, a 1-byte status at 6 and a 2-byte length at 7. The constructor parses
 * every field at once, each from its own fixed offset, so the array must hold at least 9 bytes.
 */
package app.approval.file;

import app.util.TypeUtils;

public class ResponseHeader {
	private long serialNo; // 4 字节
	private int sequence; // 2 字节
	private byte status;  // 1 字节
	private int length; // 2 字节
	private byte[] data;
	/**
	 * Equals 4+2+1+2 = 9, the size of the header in bytes.
	 */
	private static int packetSize = 4+2+1+2;

	public ResponseHeader(byte[] data) {
		this.data = data;
		
		parseSerial();
		parseSequence();
		parseStatus();
		parseLength();
	}

	public void parseStatus() {
		status = data[4+2];
	}

	public void parseLength() {
		byte[] length = new byte[2];

		for (int i = 0; i < 2; i++) {
			length[i] = this.data[i + (4+2+1)];
		}

		this.length = TypeUtils.bytesToShort(length);
	}

	public void parseSequence() {
		byte[] sequence = new byte[2];

		for (int i = 0; i < 2; i++) {
			sequence[i] = this.data[i + 4];
		}

		this.sequence = TypeUtils.bytesToShort(sequence);
	}

	public void parseSerial() {

		byte[] serial = new byte[4];

		for (int i = 0; i < 4; i++) {
			serial[i] = this.data[i];
		}

		this.serialNo = TypeUtils.bytesToInt(serial);
	}

	public static int getPacketSize() {
		return packetSize;
	}

	public byte getStatus() {
		return status;
	}

	public int getLength() {
		return length;
	}

	public int getSequence() {
		return sequence;
	}


}
