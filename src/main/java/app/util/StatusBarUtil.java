/*
 * Paints an activity's status bar a solid colour. The window flags let the window draw the bar
 * background itself, and the colour is first darkened according to an alpha value.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class StatusBarUtil {
    public static void setStatusBarTint(Activity activity, int color, int statusBarAlpha) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(blendColor(color, statusBarAlpha));
    }

    // darkens the color by the given alpha, result is fully opaque
    private static int blendColor(int color1, int statusBarAlpha) {
        // ratio runs from 1 at alpha 0, which keeps the colour, down to 0 at alpha 255, which
        // gives black. For example, alpha 112 gives about 0.56, so red 200 becomes (int)(112.16 +
        // 0.5) = 112.
        float ratio = 1 - ((float) statusBarAlpha / 255);
        int r = (int) ((Color.red(color1) * ratio) + 0.5);
        int g = (int) ((Color.green(color1) * ratio) + 0.5);
        int b = (int) ((Color.blue(color1) * ratio) + 0.5);
        return Color.rgb(r, g, b);
    }
}
