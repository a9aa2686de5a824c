/*
 * Singleton registered once with the Application through init. It tracks activity pauses and
 * resumes to decide when to ask for the passcode. A pause of a non-exempt activity stamps the
 * time, and the next non-exempt resume checks for a forced lock or compares the elapsed time with
 * the timeout before starting the unlock screen. start and stop gate the whole check, and reset
 * clears the lock. The inner PasscodeLock reads and writes the stored passcode through the same
 * Application.
 */
package lockscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.lockapp.PasscodeManagePasswordActivity;
import com.jalbero.mobileplatform.lockapp.PasscodeUnlockActivity;

/**
 * Screen lock: after the app has been left for longer than the timeout (seconds), the next
 * activity that resumes starts PasscodeUnlockActivity, when config "IsEnableLocksreen" is set.
 * The passcode lives in the default SharedPreferences under "123".
 */
public class LockScreenManager implements Application.ActivityLifecycleCallbacks {
    public static final String PASSCODE_KEY = "123";
    /**
     * Created on the first getInstance call.
     */
    private static LockScreenManager instance;
    private final PasscodeLock passcodeLock = new PasscodeLock();
    private Application app;
    private int timeoutSec = 60;
    private boolean started;
    private boolean locked;
    /**
     * elapsedRealtime in ms at the last non-exempt pause; -1 means no absence is pending.
     */
    private long lostFocusAt = -1;

    public static synchronized LockScreenManager getInstance() {
        if (instance == null) {
            instance = new LockScreenManager();
        }
        return instance;
    }

    public void init(Application application) {
        // Registers once per Application, so calling init again with the same one does not add a
        // second callback.
        if (app != application) {
            app = application;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public void setTimeout(int seconds) {
        timeoutSec = seconds;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        lostFocusAt = -1;
    }

    /** Locks at once: the next activity that resumes asks for the passcode. */
    public void lock() {
        started = true;
        locked = true;
    }

    public void reset() {
        locked = false;
        lostFocusAt = -1;
    }

    public PasscodeLock getPasscodeLock() {
        return passcodeLock;
    }

    /**
     * The unlock screen, the password screen and Launcher neither trigger the lock nor stamp an
     * absence, so moving to them does not count as leaving.
     */
    private boolean isExempt(Activity activity) {
        return activity instanceof PasscodeUnlockActivity || activity instanceof PasscodeManagePasswordActivity
                || activity instanceof Launcher;
    }

    private boolean mustLock() {
        if (!started || app == null
                || !app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("IsEnableLocksreen", false)) {
            return false;
        }
        // E.g. with a timeout of 60, a pause at 100000 ms and a resume at 161000 ms give 61000 ≥
        // 60000, so the screen locks. The long multiply keeps large timeouts from overflowing int.
        return locked || (lostFocusAt >= 0 && SystemClock.elapsedRealtime() - lostFocusAt >= timeoutSec * 1000L);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isExempt(activity)) {
            return;
        }
        if (mustLock()) {
            // The lock stays set until checkPasscode succeeds, so resuming another activity before
            // unlocking asks again.
            locked = true;
            Intent i = new Intent(activity, PasscodeUnlockActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        }
        // Any non-exempt resume ends the absence, whether or not it locked.
        lostFocusAt = -1;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!isExempt(activity)) {
            // Each pause overwrites the stamp. Switching between activities in the app pauses one
            // and resumes the next, which clears the stamp straight away.
            lostFocusAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** The stored passcode (default preferences "123"). */
    public class PasscodeLock {
        public void savePasscode(String passcode) {
            if (app == null) {
                return;
            }
            if (passcode == null) {
                // A null passcode removes the key; commit writes to storage synchronously.
                PreferenceManager.getDefaultSharedPreferences(app).edit().remove(PASSCODE_KEY).commit();
            } else {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PASSCODE_KEY, passcode).commit();
            }
        }

        /** A right passcode also ends the lock. */
        public boolean checkPasscode(String passcode) {
            String stored = app == null ? null
                    : PreferenceManager.getDefaultSharedPreferences(app).getString(PASSCODE_KEY, null);
            // With no stored passcode nothing matches, and a null argument never matches.
            boolean ok = stored != null && stored.equals(passcode);
            if (ok) {
                // reset clears both the lock and the pending absence.
                reset();
            }
            return ok;
        }

        /** Unlock given up (back key): the lock stays for the next resume. */
        public void cancelUnlock() {
            locked = true;
        }
    }
}
