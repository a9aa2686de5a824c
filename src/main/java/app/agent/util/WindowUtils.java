/*
 * Reports whether an activity's window has the FLAG_FULLSCREEN bit set in its layout attributes;
 * other flag bits do not change the result.
 */
package app.agent.util;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowUtils {

    public static boolean isFullScreen(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return true;
        } else {
            return false;
        }
    }
}
