/*
 * Single-method callback that receives two activities, a source and a target, on an activity
 * switch.
 */
package app.agent.util;

import android.app.Activity;

public interface ActivitySwitchListener {
    public void onActivitySwitch(Activity from, Activity to);
}
