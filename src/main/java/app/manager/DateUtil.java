/*
 * Formats epoch milliseconds as date strings and parses date strings back to milliseconds, using
 * fixed patterns and the China locale with a new formatter per call, so no formatter is shared
 * between calls.
 */
package app.manager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static String getPattern(boolean isWithTime) {
        return isWithTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
    }

    public static String formatDateTime(long timestamp) {
        return formatDate(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    private static String formatDate(long timestamp, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * Any failure, including null or unparseable input, yields 0 rather than an exception.
     */
    private static long parseWithPattern(String dateTimeStr, String pattern) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
            return simpleDateFormat.parse(dateTimeStr).getTime();
        } catch (Throwable ignored) {
        }
        return 0;
    }

    public static long parseMillis(String str, boolean withTime) {
        return parseWithPattern(str, getPattern(withTime));
    }
}
