/*
 * Replaces each ASCII digit with a letter, '0' becoming 'i' through '9' becoming 'r', then hands
 * the result to TextCodec.convert. Other characters pass through unchanged, so "a1" maps to "aj"
 * before conversion.
 */
package app.command;

import java.util.HashMap;
import java.util.Map;

// Maps each digit to a letter before further conversion
public class DigitMapper {

    private static Map<Character, Character> digitMap = new HashMap<>(10);

    static {
        for (int i = 0; i < 10; i++) {
            digitMap.put("0123456789".charAt(i), "ijklmnopqr".charAt(i));
        }
    }

    public static String decode(String source) {
        String str = mapDigits(source);
        return TextCodec.convert(str);
    }

    public static String mapDigits(String source) {
        char[] chars = new char[source.length()];
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            Character mapped = digitMap.get(ch);
            // Characters missing from the table, including non-ASCII digits, are copied as they
            // are.
            chars[i] = mapped != null ? mapped : ch;
        }
        return String.valueOf(chars);
    }

}
