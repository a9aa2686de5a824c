/*
 * Sets the enabled state of two push broadcast receivers from Build.MANUFACTURER so that exactly
 * one of them stays enabled: on a maker of HUAWEI or HONOR, in any letter case, HuaweiPushRevicer
 * is enabled and XiaomiPushReceiver disabled, and on every other maker the reverse.
 */
package push;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalbero.mobileplatform.broadcast.HuaweiPushRevicer;
import com.jalbero.mobileplatform.broadcast.XiaomiPushReceiver;

/** Starts the push service: only the receiver of the device maker's push channel stays enabled. */
public class PushSetup {
    public static void init(Context context) {
        boolean huawei = Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.MANUFACTURER.equalsIgnoreCase("HONOR");
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP lets the change take effect without the package manager stopping the
        // running app.
        pm.setComponentEnabledSetting(new ComponentName(context, HuaweiPushRevicer.class),
                huawei ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, XiaomiPushReceiver.class),
                huawei ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
