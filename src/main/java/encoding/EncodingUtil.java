/*
 * Wraps String's charset constructor so callers need not handle UnsupportedEncodingException; a
 * null charset name still throws NullPointerException.
 */
package encoding;

import java.io.UnsupportedEncodingException;

/** Bytes to text in a named charset; an unknown charset falls back to the platform default. */
public class EncodingUtil {
    public static String decode(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
