/*
 * Hides the soft keyboard for whichever view currently has focus in an activity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘相关工具类
 */

public class KeyboardUtils {

    //关闭软键盘
    public static void hideKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // Hiding needs the focused view's window token, so nothing happens without a focused,
        // attached view. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        if (imm.isActive() && v != null) {
            IBinder token = v.getWindowToken();
            if (token != null){
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
