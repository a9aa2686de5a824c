/*
 * Applies RC4 to a byte array in 512-byte chunks and restarts the keystream from a fresh key
 * schedule at every chunk. RC4 XORs the data with the keystream, so the same call both encrypts
 * and decrypts; decryptBytes and transformBytes therefore run the same operation.
 */
package app.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Rc4Codec {
	//512个字节为一个处理单位
	private static final int CHUNK_SIZE = 512;

	/**
	 * The output has the input's length. For example, 1300 bytes become chunks of 512, 512 and
	 * 276, each run through rc4Apply from the same initial key state. Empty input gives an empty
	 * array.
	 */
	private static byte[] processChunks(byte[] data, String key){
		byte[] resultData;
		byte[] chunk;
		int length=data.length;
		ByteBuffer outBuffer = ByteBuffer.allocate(length);
		int start=0;
		int nlen= CHUNK_SIZE;
		while(length>0) {
			if(length<=CHUNK_SIZE){
				nlen=length;
			}else{
				nlen=CHUNK_SIZE;
			}
			chunk = Arrays.copyOfRange(data, start, start + nlen);
			resultData=rc4Apply(chunk,key);
			outBuffer.put(resultData);
			length-=nlen;
			start+=nlen;
		}
		resultData=outBuffer.array();
		return resultData;
	}
	private static byte[] rc4Apply(byte[] data, String key) {
		byte[] output;
		// The key is scheduled again on every call, so byte n of every chunk is XORed with the
		// same keystream byte.
		byte[] keys = keySchedule(key);
		int xor_index;
		int i = 0, j = 0, n = 0;
		output = new byte[data.length];
		for (n = 0; n < data.length; n++) {
			i++;
			i = i & 0xff;
			j = j + (keys[i] & 0xFF);
			j = j & 0xff;

			byte temp = keys[i];
			keys[i] = keys[j];
			keys[j] = temp;

			xor_index = (keys[i] & 0xff) + (keys[j] & 0xff);
			xor_index = (xor_index & 0xff);

			//output
			output[n] = (byte) (data[n] ^keys[xor_index]);

		}
		return output;
	}

	private static byte[] keySchedule(String key) {
		// The key becomes bytes in the platform default charset, and those bytes are cycled
		// through the 256 swap steps.
		byte[] key_bytes = key.getBytes();
		byte[] tmp = new byte[256];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = (byte) i;
		}
		if (key_bytes.length == 0)
			return null;

		int j = 0;
		int keyIndex = 0;
		for (int i = 0; i < tmp.length; i++) {
			j = j + (tmp[i] & 0xFF) + (key_bytes[keyIndex] & 0xFF);
			j = j & 0xff;

			byte temp = tmp[i];
			tmp[i] = tmp[j];
			tmp[j] = temp;

			keyIndex++;
			keyIndex = keyIndex % key_bytes.length;
		}
		return tmp;
	}

	//RC4加密
	public static byte[] decryptBytes(byte[] data, String key) {
		byte[] result=transformBytes(data,key);
		return result;
	}
	public static byte[] transformBytes(byte[] data, String key) {
		byte[] result=processChunks(data,key);
		return result;
	}
}
