/*
 * Log4j Message and CharSequence over a wrapped value. A String value is stored in cached at once;
 * any other CharSequence is turned into a String on the first getFormattedMessage and cached
 * there. The charAt, length and subSequence methods read the value, and equals and hashCode
 * compare it. No throwable or parameters are carried. getFormat returns cached, so for a
 * non-String value it is null until getFormattedMessage has run.
 */
package message;

import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.util.StringBuilderFormattable;

public class LazyMessage implements Message, StringBuilderFormattable, CharSequence {

    private transient CharSequence value;
    private String cached;

    public LazyMessage() {
        // The null literal resolves to the more specific String constructor, leaving both fields
        // null.
        this(null);
    }

    @Override
    public boolean equals(Object obj_) {

        final Object obj = obj_;

        if (this == obj) {
            return true;
        } else if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        LazyMessage that = (LazyMessage)obj;

        // String.equals checks the type, so a String value and a StringBuilder value with the same
        // text are unequal.
        return this.value != null ? this.value.equals(that.value) : that.value == null;

    }

    public LazyMessage(String value_) {

        final String value = value_;

        this.cached = value;
        this.value = value;
    }
    public LazyMessage(CharSequence value_) {

        final CharSequence value = value_;

        this.value = value;
    }

    @Override
    public String getFormattedMessage() {
        // The string form is built once and kept in cached.
        String result = this.cached;

        // A null value becomes the four-character text "null" through String.valueOf, so new
        // LazyMessage() formats as "null".
        if (result == null) {
            result = String.valueOf(this.value);
        }

        return this.cached = result;
    }

    @Override
    public Throwable getThrowable() {
        return null;
    }

    @Override
    public Object[] getParameters() {
        return null;
    }

    @Override
    public String getFormat() {
        return this.cached;
    }

    @Override
    public void formatTo(final StringBuilder buffer_) {

        final StringBuilder buffer = buffer_;

        // The cached String is preferred; otherwise the value is appended directly, and
        // StringBuilder appends "null" for a null value.
        CharSequence t = cached;

        if (t == null) {
            t = this.value;
        }
        buffer.append(t);
    }

    @Override
    public char charAt(final int index_) {

        final int index = index_;

        return value.charAt(index);
    }

    @Override
    public int hashCode() {
        return this.value != null ? this.value.hashCode() : 0;
    }

    @Override
    public int length() {
        // A null value counts as length 0.
        return value == null ? 0 : value.length();
    }

    @Override
    public CharSequence subSequence(final int start_, final int end_) {

        final int start = start_;
        final int end = end_;

        return value.subSequence(start, end);
    }

    @Override
    public String toString() {
        return this.getFormattedMessage();
    }
}
