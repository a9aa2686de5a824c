/*
 * A single shared instance holds one output format, set once in the private constructor. getPinyin
 * looks up each char in turn and joins the results with no separator.
 */
package app.model;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin (lower case, no tones, first reading) through pinyin4j; other
 * characters are kept as they are.
 */
public class PinyinHelper {
    private static final PinyinHelper instance = new PinyinHelper();
    /**
     * The format is configured only in the constructor and is afterwards only read by every call.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    public String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        // Text is handled one char at a time, so "A1" stays "A1" and each Chinese character adds
        // its own syllable; null text throws NullPointerException here.
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // Only the first of several readings is used. A null or empty result, which covers
            // non-Chinese characters and the caught format error, falls back to the character
            // itself.
            sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}
