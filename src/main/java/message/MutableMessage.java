/*
 * Reusable message whose text is replaced by setText and dropped by clear. The formatted form is
 * String.valueOf(text), so a cleared message formats as "null". getFormat returns the text only
 * when it is a String. Parameters are always the shared empty array, and there is never a
 * throwable.
 */
package message;

import util.Constants;
import util.StringBuilderFormattable;

public class MutableMessage implements Message, StringBuilderFormattable, CharSequence, Clearable {

    private CharSequence text;

    @Override
    public String getFormattedMessage() {
        return String.valueOf(text);
    }

    @Override
    public Throwable getThrowable() {
        return null;
    }

    @Override
    public Object[] getParameters() {
        return Constants.EMPTY_OBJECT_ARRAY;
    }

    @Override
    public String getFormat() {
        final CharSequence text_ = text;

        // The text field is assigned only from setText, which takes a String, or from clear, so
        // this returns that String or null.
        return text_ instanceof String ? (String)text_ : null;
    }

    @Override
    public void formatTo(final StringBuilder buffer_) {
        final StringBuilder buffer = buffer_;

        // After clear, StringBuilder appends the text "null".
        buffer.append(text);
    }

    public void setText(final String text) {
        this.text = text;
    }

    @Override
    public char charAt(final int index_) {

        final int index = index_;

        return text.charAt(index);
    }

    @Override
    public void clear() {
        text = null;
    }

    @Override
    public int length() {
        // A cleared message reports length 0.
        return text == null ? 0 : text.length();
    }

    @Override
    public CharSequence subSequence(final int start_, final int end_) {

        final int start = start_;
        final int end = end_;

        return text.subSequence(start, end);
    }
}
