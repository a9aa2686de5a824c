/*
 * Builds a new dialog with no title that cannot be cancelled, holding a spinner and the loading
 * text. The three named factories are aliases of create(), and each returns a fresh dialog that
 * the caller must show and dismiss.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

/** The app's modal loading dialog (a spinner and "loading"), returned unshown. */
public class ProgressDialogs {

    public static Dialog create(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a touch outside closes it, so the caller must dismiss it on
        // every outcome.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Converts 20 dp to pixels; for example, density 2.0 gives 40 px, used for the box padding
        // and the gap left of the text.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(0xFFFFFFFF);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.loading);
        text.setTextColor(0xFF333333);
        text.setPadding(pad, 0, 0, 0);
        box.addView(text);
        dialog.setContentView(box);
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context) {
        return create(context);
    }

    public static Dialog createProgressDialog(Context context) {
        return create(context);
    }

    public static Dialog createWaitDialog(Context context) {
        return create(context);
    }
}
