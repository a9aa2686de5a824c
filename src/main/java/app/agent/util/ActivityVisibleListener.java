/*
 * Single-method callback that receives the one activity reported as visible.
 */
package app.agent.util;

import android.app.Activity;

public interface ActivityVisibleListener {
    public void onActivityVisible(Activity activity);
}
