/*
 * Converts between numbers, strings and raw little-endian byte layouts: fixed-size
 * two-bytes-per-char string fields, NUL-terminated byte strings, and 2- and 4-byte integers. It
 * also writes Chinese numeral text and scales dp to pixels.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.jalbero.DlpMobileplatform.R;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class TypeUtils {
    /**
     * Writes each decimal digit as a Chinese numeral followed by its place unit from resources,
     * with the unit chosen by the digit's position from the right. A zero is written only when the
     * number is a single digit or the next digit is nonzero, so 1005 gives 一, the thousand unit,
     * 零, 五, and 10 gives 一 and the ten unit. The number must be non-negative, because
     * Integer.valueOf rejects a '-' character.
     */
    public static String toChineseNumber(Context context, int number) {
        String[] unit = {"", context.getString(R.string.ten), context.getString(R.string.hundred), context.getString(R.string.thousand), context.getString(R.string.tenThousand), context.getString(R.string.oneHThousand), context.getString(R.string.oneMillion), context.getString(R.string.tenMillion), context.getString(R.string.hMillion), context.getString(R.string.oneBillion), context.getString(R.string.tenBillion), context.getString(R.string.oneHBillion), context.getString(R.string.oneTrillion)};
        char[] textNums = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
        char[] textSzs = String.valueOf(number).toCharArray();
        int szsLen = textSzs.length;
        boolean isZero = false;
        int numTextInt = 0;
        String unitText = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < szsLen; i++) {
            numTextInt = Integer.valueOf("" + textSzs[i]);
            if (numTextInt == 0) {
                isZero = true;
            } else {
                isZero = false;
            }
            unitText = unit[szsLen - 1 - i];
            if (isZero) {
                if (szsLen == 1 || (i + 1 < szsLen && '0' != textSzs[i + 1])) {
                    sb.append(textNums[numTextInt]);
                }
            } else {
                sb.append(textNums[numTextInt]);
                sb.append(unitText);
            }
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] tempData, String encode) {
        int count = 0;
        // Decoding stops at the first zero byte, as in a C string. For example, {0x41, 0x42, 0,
        // 0x43} decodes only the first two bytes; with no zero byte, the whole array is decoded.
        for (; count < tempData.length; count++) {
            if (tempData[count] == 0)
                break;

            if (tempData[count] < 0)
                tempData[count] = (byte) (tempData[count] + 256);

        }
        byte[] resultSize = new byte[count];
        System.arraycopy(tempData, 0, resultSize, 0, count);

        try {
            return new String(resultSize, encode);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name produces null instead of a string.
            Log.e("TypeUtilError", "byteArraytoStringError");
            return null;
        }
    }

    /**
     * Reads the first four bytes little-endian, so array[0] is the lowest byte. Each byte is
     * widened to 0..255 first so that its sign does not spill into higher bits; for example, {1,
     * 1, 0, 0} gives 257.
     */
    public static long bytesToInt(byte[] array) {
        short[] shortArray = new short[4];
        int result = 0;
        for (int j = 0; j < 4; j++) {
            if (array[j] < 0) {
                shortArray[j] = (short) (array[j] + 256);
            } else {
                shortArray[j] = (short) array[j];
            }
        }
        result = (shortArray[3] << 24) + (shortArray[2] << 16) + (shortArray[1] << 8) + (shortArray[0]);
        return (long) result;
    }

    /**
     * Stores each char as two bytes, low byte first, in a zero-filled array of size*2 bytes, and
     * drops characters past size. For example, "ab" with size 3 gives 61 00 62 00 00 00.
     */
    public static byte[] stringToBytes(String string, int size) {
        char[] charArray = string.toCharArray();

        //指定大小而且没有字符集的问题，统一化
        byte[] result = new byte[size * 2];
        Arrays.fill(result, (byte) 0);

        for (int i = 0; i < charArray.length; i++) {
            if (i >= size) {
                break;
            }

            result[i * 2] = (byte) charArray[i];
            result[i * 2 + 1] = (byte) (charArray[i] >> 8);
        }

        return result;
    }

    /**
     * Reads little-endian two-byte units up to the first 0x0000 pair, swaps each pair into
     * big-endian order behind a FE FF byte-order mark, and decodes the result as UTF-16. It
     * reverses stringToBytes for text with no NUL character.
     */
    public static String bytesToUtf16(byte[] array) {
        ByteBuffer bb = BufferPool.obtain();
        bb.put((byte) 0xFE);
        bb.put((byte) 0xFF);
        for (int i = 0; i < array.length; i += 2) {
            if (array[i] == 0 && array[i + 1] == 0)
                break;
            bb.put(array[i + 1]);
            bb.put(array[i]);
        }
        ((Buffer) bb).flip();
        // The flip above set the limit to the bytes written and rewound the buffer, so decode sees
        // only the mark and the copied pairs.
        CharBuffer cb = Charset.forName("UTF-16").decode(bb);
        return cb.toString();
    }

    public static byte[] shortToBytes(short myShort) {
        byte[] array = new byte[2];
        array[0] = (byte) (myShort & 0xFF); // low byte
        array[1] = (byte) ((myShort >> 8) & 0xFF); // high byte
        return array;
    }

    /**
     * Combines two bytes, low byte first. The high byte keeps its sign when shifted, and the final
     * 0xFFFF mask brings the sum into 0..65535; for example, {0xFF, 0xFF} gives -256 + 255 = -1,
     * which is masked to 65535.
     */
    public static int bytesToShort(byte[] array) {
        return ((int) ((array[1] << 8) + (array[0] & 0xFF)) & 0xFFFF);
    }

    /**
     * dp转为px
     */
    public static int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (value * scale + 0.5f);
    }

    /**
     * Keeps only the low 32 bits, lowest byte first, which is the layout bytesToInt reads. For
     * example, 258 gives 02 01 00 00.
     */
    public static byte[] longToBytes(long values) {
        byte[] buffer = new byte[4];
        for (int i = 0; i < 4; i++) {
            buffer[i] = (byte) (values >> (i * 8));
        }
        return buffer;
    }
}
