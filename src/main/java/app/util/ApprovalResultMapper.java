/*
 * Maps the three result filter codes to string resources and back, and shares its two lookup
 * helpers with NotEnqueryMapper through package access.
 */
package app.util;

import android.content.Context;

import com.jalbero.DlpMobileplatform.R;

/** Approval result filter code (0 all, 1 agree, 2 refuse) to and from its label. */
public class ApprovalResultMapper {
    private static final int[] LABELS = {R.string.show_all, R.string.agree, R.string.refuse};

    public static String getLabel(Context context, int code) {
        return label(context, LABELS, code);
    }

    /** Code of a label; 0 (all) when it matches none. */
    public static int getIndex(Context context, String label) {
        return index(context, LABELS, label);
    }

    /** The label of a filter code among the given ones; code 0's for any other code. */
    static String label(Context context, int[] labels, int code) {
        // A code outside the table falls back to index 0; for example, code 5 or -1 yields the
        // show_all text.
        return context.getString(labels[code >= 0 && code < labels.length ? code : 0]);
    }

    /** The code of a label among the given ones; 0 when it matches none. */
    static int index(Context context, int[] labels, String label) {
        for (int i = 0; i < labels.length; i++) {
            // Compares against the text resolved in the current locale, so a label from another
            // language matches nothing; a null label also gives 0.
            if (context.getString(labels[i]).equals(label)) {
                return i;
            }
        }
        return 0;
    }
}
