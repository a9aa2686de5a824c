/*
 * Converts between integers and raw byte arrays in both byte orders, and between bytes and hex
 * text or charset-decoded strings; every method is static and keeps no state.
 */
package app.command;

import android.util.Log;

import java.io.UnsupportedEncodingException;

// Integer/byte conversion helpers
public class ByteUtils {

    /**
     * Reads only src[0] to src[3], widening each to 0-255 and shifting them into one value with
     * src[0] highest, so {0x01,0x02,0x03,0x04} gives 0x01020304.
     */
    public static long bytesToLongBigEndian(byte[] src) {
        long res = 0;
        short[] tmp = new short[4];
        for (int i = 0; i < 4; i++) {
            if (src[i] < 0) {
                tmp[i] = (short) (src[i] + 256);
            } else {
                tmp[i] = (short) src[i];
            }
        }
        res = (tmp[0] << 24) + (tmp[1] << 16) + (tmp[2] << 8) + (tmp[3]);
        return res;
    }

    /**
     * Decodes the bytes before the first zero byte, or all of them if none is zero, so
     * {0x41,0x42,0x00,0x43} in ASCII gives "AB"; an unknown charset name is logged and the method
     * returns null.
     */
    public static String bytesToString(byte[] array, String charName) {
        int i = 0;
        // 将负数换成 0-255范围内
        while (i < array.length && array[i] != 0x00) { // 字符串结束符
            if (array[i] < 0) {
                array[i] += 256;
            }
            i++;
        }
        // 区截数组
        byte[] buf = new byte[i];
        System.arraycopy(array, 0, buf, 0, buf.length);
        // 转换成Strbuf类型字符
        try {
            return new String(buf, charName);
        } catch (UnsupportedEncodingException exp) {
            Log.e("TypeUtilError", "byteArraytoStringError");
            return null;
        }
    }

    /**
     * Mirrors bytesToLongBigEndian with array[0] lowest, so {0x01,0x02,0x03,0x04} gives
     * 0x04030201.
     */
    public static long bytesToLongLittleEndian(byte[] array) {
        long res = 0;
        short[] tmp = new short[4];
        for (int i = 0; i < 4; i++) {
            if (array[i] < 0) {
                tmp[i] = (short) (array[i] + 256);
            } else {
                tmp[i] = (short) array[i];
            }
        }
        res = (tmp[3] << 24) + (tmp[2] << 16) + (tmp[1] << 8) + (tmp[0]);
        return res;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hexs = Integer.toHexString(
                    bytes[i] & 0xFF);
            // Pads single-digit values so each byte becomes exactly two uppercase characters, e.g.
            // 0x0A becomes "0A".
            if (hexs.length() == 1) {
                hexs = '0' + hexs;
            }
            hexString.append(hexs.toUpperCase());
        }
        return hexString.toString();
    }

    public static byte[] hexToBytes(String hexString) {
        // An empty string returns null. Otherwise each pair of digits becomes one byte, so "1a2F"
        // gives {0x1A,0x2F}. An unpaired last digit is not read, and a non-hex digit throws
        // NumberFormatException from parseInt.
        if (hexString.length() < 1) {
            return null;
        } else {
            byte[] result = new byte[hexString.length() / 2];
            for (int i = 0; i < hexString.length() / 2; i++) {
                int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
                result[i] = (byte) (high * 16 + low);
            }
            return result;
        }
    }

    public static byte[] shortToBytesBigEndian(short i) {
        byte[] targets = new byte[2];
        targets[1] = (byte) (i & 0xff);
        targets[0] = (byte) ((i >> 8) & 0xff);
        return targets;
    }

    public static int bytesToShortBigEndian(byte[] bArray) {
        // Addition binds tighter than the mask, so the whole sum is cut to 16 bits: {0xFF,0xFE}
        // gives -256 + 254 = -2, which masks to 65534.
        return (bArray[0] << 8) + (bArray[1] & 0xff) & 0xffff;
    }

    /**
     * Keeps only the low 32 bits, most significant byte first, so 0x01020304 gives
     * {0x01,0x02,0x03,0x04}.
     */
    public static byte[] longToBytesBigEndian(long i) {
        byte[] targets = new byte[4];
        for (int j = 3; j >= 0; j--) {
            targets[j] = (byte) (i & 0xff);
            i >>= 8;
        }
        return targets;
    }

    public static byte[] shortToBytesLittleEndian(short i) {
        byte[] targets = new byte[2];
        targets[0] = (byte) (i & 0xff);
        targets[1] = (byte) ((i >> 8) & 0xff);
        return targets;
    }

    public static int bytesToShortLittleEndian(byte[] bArray) {
        return (bArray[1] << 8) + (bArray[0] & 0xff) & 0xffff;
    }

    public static byte[] longToBytesLittleEndian(long i) {
        byte[] targets = new byte[4];
        for (int j = 0; j < 4; j++) {
            targets[j] = (byte) (i >> (j * 8));
        }
        return targets;
    }
}
