/*
 * Background service that shows a number on the app's launcher icon through ShortcutBadger, taking
 * the number from the intent that started it.
 */
package com.jalbero.mobileplatform.util;

import android.app.IntentService;
import android.content.Intent;

import me.leolin.shortcutbadger.ShortcutBadger;

/** Sets the launcher icon badge to the "badgeCount" extra (0 clears it). */
public class BadgeIntentService extends IntentService {
    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra reads as 0, which clears the badge; IntentService runs this method
            // on its own worker thread.
            ShortcutBadger.applyCount(getApplicationContext(), intent.getIntExtra("badgeCount", 0));
        }
    }
}
