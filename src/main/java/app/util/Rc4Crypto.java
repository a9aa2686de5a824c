/*
 * Offers two RC4 routes. The byte and ByteBuffer methods split the data into 512-byte chunks and
 * give each chunk its own RC4 pass, restarting the keystream at every chunk. encryptJce instead
 * uses the platform Cipher for "RC4" over the whole UTF-8 string, so inputs longer than 512 bytes
 * come out differently on the two routes. encryptHex wraps encryptJce and renders its result as
 * lowercase hex.
 */
package app.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Crypto {
	//512个字节为一个处理单位
	private static final int CHUNK_SIZE = 512;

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

	/**
	 * Works like processChunks but returns the buffer without flipping it. Its position equals its
	 * capacity after the puts, so callers must flip or rewind it, or read array(), before reading.
	 */
	private static ByteBuffer processChunksBuffer(byte[] data, String key){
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
		return outBuffer;

	}

	public static ByteBuffer encryptBuffer(byte[] data, String key){
		ByteBuffer result= rc4Buffer(data,key);
		return result;
	}
	
	public static ByteBuffer rc4Buffer(byte[] data, String key){
		ByteBuffer result=processChunksBuffer(data,key);
		return result;
	}
	
	public static byte[] rc4Bytes(byte[] data, String key){
		byte[] result=processChunks(data,key);
		return result;
	}
	
	public static byte[] encryptBytes(byte[] data, String key){
		byte[] result=rc4Bytes(data,key);
		return result;
	}

    private static byte[] rc4Apply(byte[] data, String key) {
        byte[] output;
        // A fresh schedule is built on every call, so every chunk starts at the same keystream
        // byte.
        byte[] keys = keySchedule(key);
        int xorIndex;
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

            // The keystream byte is the permutation entry at (keys[i] + keys[j]) mod 256, read
            // after the swap.
            xorIndex = (keys[i] & 0xff) + (keys[j] & 0xff);
            xorIndex = (xorIndex & 0xff);

            //output
            output[n] = (byte) (data[n] ^keys[xorIndex]);

        }
        return output;
    }

    //RC4加密
    public static byte[] encryptJce(String str, String key) throws Exception {
        javax.crypto.Cipher cipher = null;
        // The key bytes use the platform default charset, while the plaintext below is encoded as
        // UTF-8.
        javax.crypto.spec.SecretKeySpec ks = new javax.crypto.spec.SecretKeySpec(key.getBytes(),"RC4");
        cipher = javax.crypto.Cipher.getInstance("RC4");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, ks);
        return cipher.doFinal(str.getBytes("utf-8"));
    }

    public static String encryptHex(String name){
        String result = "";
        try{
            String key="YOUR_RC4_KEY";
            byte[] ce = encryptJce((String)name, key);
            result = toHex(ce);
        }catch (Exception e){
            e.printStackTrace();
            // On any failure, the input is returned unchanged instead of hex.
            result = name;
        }
        return result;
    }

    //KSA算法
    private static byte[] keySchedule(String key) {
        byte[] keyB = key.getBytes();
        byte[] tmp = new byte[256];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (byte) i;
        }
        if (keyB.length == 0)
            return null;

        int j, keyIndex;
        j = 0;
        keyIndex = 0;
        for (int i = 0; i < tmp.length; i++) {
            j = j + (tmp[i] & 0xFF) + (keyB[keyIndex] & 0xFF);
            j = j & 0xff;

            byte temp = tmp[i];
            tmp[i] = tmp[j];
            tmp[j] = temp;

            keyIndex++;
            keyIndex = keyIndex % keyB.length;
        }
        return tmp;
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first. Masking with 0x0F drops
     * the sign bits brought in by the shift, so -1 (0xFF) gives "ff" and 10 gives "0a".
     */
    private static String toHex(byte[] data) {
        StringBuffer buf = new StringBuffer();

        int i = 0;
        for(i = 0; i < data.length; i++) {
            // 取出字节的高四位 转为十六进制字符
            buf.append(Integer.toHexString((data[i] >> 4) & 0x0F));
            // 取出字节的低四位 转为十六进制字符
            buf.append(Integer.toHexString(data[i] & 0x0F));
        }

        return buf.toString();
    }
}
