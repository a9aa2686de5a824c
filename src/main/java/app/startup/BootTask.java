/*
 * Holds a static switch that is off by default and a constructor that keeps nothing.
 */
package app.startup;

import android.content.Context;

/** Start-up task of the VPN gate screens; not enabled in this build. */
public class BootTask {
    public static boolean enabled = false;

    public BootTask(Context context) {
    }
}
