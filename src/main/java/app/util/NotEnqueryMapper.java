/*
 * Maps the three approver filter codes to labels and back by passing its own table to
 * ApprovalResultMapper's helpers, which fall back to code 0 on no match.
 */
package app.util;

import android.content.Context;

import com.jalbero.DlpMobileplatform.R;

/** Approver filter code (0 decided by me, 1 by anyone, 2 by others) to and from its label. */
public class NotEnqueryMapper {
    /**
     * A label's position in this array is its filter code.
     */
    private static final int[] LABELS = {R.string.decided_by_me, R.string.decided_by_anyone, R.string.decided_by_others};

    public static String getLabel(Context context, int code) {
        return ApprovalResultMapper.label(context, LABELS, code);
    }

    /** Code of a label; 0 (decided by me) when it matches none. */
    public static int getIndex(Context context, String label) {
        return ApprovalResultMapper.index(context, LABELS, label);
    }
}
