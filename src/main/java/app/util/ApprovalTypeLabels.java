/*
 * Converts approval type codes to localized labels and back through one resource table indexed by
 * code, in which slot 5 holds 0 for no label.
 */
package app.util;

import android.content.Context;

import com.jalbero.DlpMobileplatform.R;

/**
 * Approval type code to and from its label: 0 all, 1 decryption, 2 print-out, 3 offline, 4 out,
 * 6 dense, 7 print, 8 read permission, 9 cancel watermark, 10 sensitive file out-send.
 */
public class ApprovalTypeLabels {
    private static final int[] LABELS = {R.string.show_all, R.string.decryption_title,
            R.string.print_out_title, R.string.offline_title, R.string.out_title, 0,
            R.string.dense_title, R.string.print_title, R.string.readperm_title,
            R.string.cancelwritemark_title, R.string.sensitiveFileOutSend};

    public static String getLabel(Context context, int type) {
        // Codes outside 0..10 and the empty slot 5 map to unknow_approval; for example, type 5 and
        // type 12 both show that text.
        boolean known = type >= 0 && type < LABELS.length && LABELS[type] != 0;
        return context.getString(known ? LABELS[type] : R.string.unknow_approval);
    }

    public static String getTypeName(Context context, int type) {
        return getLabel(context, type);
    }

    /** Code of a label; 0 (all) when it matches none. */
    public static int getIndex(Context context, String label) {
        for (int i = 0; i < LABELS.length; i++) {
            // Skips the empty slot so getString is never asked for resource 0, and the first
            // matching slot wins.
            if (LABELS[i] != 0 && context.getString(LABELS[i]).equals(label)) {
                return i;
            }
        }
        return 0;
    }
}
