package app.util;

import android.content.Context;

import com.jalbero.DlpMobileplatform.R;

/** Approval result filter code (0 all, 1 agree, 2 refuse) to and from its label. */
public class ApprovalResultMapper {
    private static final int[] LABELS = {R.string.show_all, R.string.agree, R.string.refuse};

    public static String getLabel(Context context, int code) {
        return context.getString(LABELS[code >= 0 && code < LABELS.length ? code : 0]);
    }

    /** Code of a label; 0 (all) when it matches none. */
    public static int getIndex(Context context, String label) {
        for (int i = 0; i < LABELS.length; i++) {
            if (context.getString(LABELS[i]).equals(label)) {
                return i;
            }
        }
        return 0;
    }
}
