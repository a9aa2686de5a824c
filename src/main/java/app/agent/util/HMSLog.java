/*
 * Writes log lines under the tag "HMSAgent", each preceded by a caller trail taken from the
 * current stack. Each public level method builds its text the same way: appendCaller fills a
 * StringBuilder with the trail and a newline, then the message follows. When the static LogPrinter
 * is present it receives the tag and text; otherwise the text goes to android.util.Log at the
 * matching level.
 */
package app.agent.util;

import android.util.Log;

public final class HMSLog {
    private static LogPrinter logger;

    private static void appendCaller(StringBuilder message) {
        String caller;
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (traceElements != null && traceElements.length > 4) {
            // Walks from index min(length-1, 6) down to 4, outermost frame first; with 10 frames
            // it appends frames 6, 5 and 4 as "Name(line)->", e.g. "A(12)->B(30)->C(7)->".
            for (int i = Math.min(traceElements.length - 1, 6); i >= 4; i += -1) {
                if (traceElements[i] != null) {
                    caller = traceElements[i].getFileName();
                    if (caller != null) {
                        // 46 is the '.' character: "Foo.java" becomes "Foo"; a name that starts
                        // with '.' or has none is kept whole, and a null name appends "null".
                        int index = caller.indexOf(46);
                        if (index > 0) {
                            caller = caller.substring(0, index);
                        }
                    }
                    message.append(caller);
                    message.append('(');
                    message.append(traceElements[i].getLineNumber());
                    message.append(")");
                    message.append("->");
                }
            }
            // The trail ends with frame 4's method name; with 4 or fewer frames, only the newline
            // below is written.
            message.append(traceElements[4].getMethodName());
        }
        message.append('\n');
    }

    public static void debug(String msg) {
        StringBuilder buf = new StringBuilder();
        appendCaller(buf);
        buf.append(msg);
        if (logger != null) {
            logger.debug("HMSAgent", buf.toString());
        } else {
            Log.d("HMSAgent", buf.toString());
        }
    }

    public static void error(String msg) {
        StringBuilder buf = new StringBuilder();
        appendCaller(buf);
        buf.append(msg);
        if (logger != null) {
            logger.error("HMSAgent", buf.toString());
        } else {
            Log.e("HMSAgent", buf.toString());
        }
    }

    public static void info(String msg) {
        StringBuilder buf = new StringBuilder();
        appendCaller(buf);
        buf.append(msg);
        if (logger != null) {
            logger.info("HMSAgent", buf.toString());
        } else {
            Log.i("HMSAgent", buf.toString());
        }
    }

    public static void warn(String msg) {
        StringBuilder buf = new StringBuilder();
        appendCaller(buf);
        buf.append(msg);
        if (logger != null) {
            logger.warn("HMSAgent", buf.toString());
        } else {
            Log.w("HMSAgent", buf.toString());
        }
    }

    public interface LogPrinter {
        public void error(String tag, String msg);

        public void info(String tag, String msg);

        public void debug(String tag, String msg);

        public void warn(String tag, String msg);
    }
}
