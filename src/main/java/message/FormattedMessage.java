/*
 * Log4j Message that applies String.format to the pattern and arguments under a given locale, or
 * under the default FORMAT locale when none is given. Formatting runs on the first
 * getFormattedMessage and the result is cached in formatted. When the last argument is a Throwable
 * it is exposed by getThrowable. A bad pattern is logged to the StatusLogger, and the pattern
 * itself is used as the text. Equality and hashing look only at pattern and traceLines.
 */
package message;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.status.StatusLogger;

public class FormattedMessage implements Message {

    private static final Logger logger = StatusLogger.getLogger();

    private final Locale locale;

    private String pattern;

    private transient Object[] args;

    private transient Throwable throwable;

    private transient String formatted;

    private String[] traceLines;

    public FormattedMessage(Locale locale_, String pattern_, Object... args_) {

        final Locale locale = locale_;
        final String pattern = pattern_;
        final Object[] args = args_;

        this.locale = locale;
        this.pattern = pattern;
        this.args = args;

        // The Throwable also stays in args, so String.format sees it as well; for example ("%s
        // failed", ex) formats ex.toString() followed by " failed".
        if ((args != null) && (args.length > 0)) {
            if (args[args.length - 1] instanceof Throwable) {
                this.throwable = (Throwable)args[args.length - 1];
            }
        }

    }

    @Override
    public String getFormattedMessage() {

        // A null formatted means the message has not been formatted yet; after an
        // IllegalFormatException the cached value is the raw pattern.
        if (formatted == null) {
            formatted = format(pattern, args);
        }

        return formatted;
    }

    @Override
    public Object[] getParameters() {

        // The caller receives the args array itself, not a copy.
        if (this.args != null) {
            return this.args;
        }
        return this.traceLines;
    }

    protected String format(String ptrn_, Object... args_) {

        final String ptrn = ptrn_;
        final Object[] args = args_;

        final String result;

        try {
            result = String.format(locale, ptrn, args);
        } catch (final IllegalFormatException ife) {
            logger.error("Unable to format msg: " + ptrn, ife);
            return ptrn;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj_) {

        final Object obj = obj_;

        if (this == obj) {
            return true;
        } else if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        FormattedMessage that = (FormattedMessage)obj;

        // Args, locale and throwable are ignored, so two messages with pattern "%s" but different
        // arguments are equal.
        if (pattern != null ? !pattern.equals(that.pattern) : that.pattern != null) {
            return false;
        }
        return Arrays.equals(traceLines, that.traceLines);

    }

    @Override
    public int hashCode() {

        final int result = pattern != null ? pattern.hashCode() : 0;

        // Combines the same two fields that equals compares, so equal messages hash equally.
        return 31 * result + (traceLines != null ? Arrays.hashCode(traceLines) : 0);
    }

    public FormattedMessage(String ptrn_, Object... args_) {
        this(Locale.getDefault(Locale.Category.FORMAT), ptrn_, args_);
    }
    @Override
    public Throwable getThrowable() {
        return this.throwable;
    }

    @Override
    public String getFormat() {
        return this.pattern;
    }

    @Override
    public String toString() {
        return getFormattedMessage();
    }
}
