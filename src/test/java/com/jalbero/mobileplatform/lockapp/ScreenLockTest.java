/*
 * Drives an idle passcode lock through a plain Activity. setUp turns the lock on, saves a passcode
 * and restarts the lock manager with a 60-second timeout. awayFor pauses the screen, moves the
 * main looper clock forward, resumes the screen and reports what the lock started. enter fills the
 * four single-digit fields of a fresh unlock screen and reports whether that screen closed. The
 * preference and passcode are set before start(), and any launch made during setup is cleared, so
 * only launches caused by awayFor are seen.
 */
package com.jalbero.mobileplatform.lockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalbero.mobileplatform.PlatformApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import lockscreen.LockScreenManager;

/** The idle lock: after the timeout the next screen asks for the passcode; only the right one opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
    private Application app;
    private ActivityController<Activity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("IsEnableLocksreen", true).commit();
        LockScreenManager.getInstance().getPasscodeLock().savePasscode("1234");
        PlatformApp.getLockManager().reset();
        PlatformApp.getLockManager().setTimeout(60);
        PlatformApp.getLockManager().start();
        screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(app).clearNextStartedActivities();
    }

    /** Leaves the screen for that long and comes back; returns what the lock started, or null. */
    private Intent awayFor(int seconds) {
        screen.pause();
        // idleFor moves the looper's clock forward, so work scheduled up to that time runs without
        // any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        screen.resume();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * pin needs at least four characters or substring throws; only the first four are used.
     */
    private boolean enter(String pin) {
        PasscodeUnlockActivity unlock = Robolectric.buildActivity(PasscodeUnlockActivity.class).setup().get();
        unlock.pincodeField1.setText(pin.substring(0, 1));
        unlock.pincodeField2.setText(pin.substring(1, 2));
        unlock.pincodeField3.setText(pin.substring(2, 3));
        unlock.pincodeField4.setText(pin.substring(3, 4));
        unlock.onPasscodeEntered();
        // isFinishing true means the unlock screen closed itself, which these tests read as the
        // passcode being accepted.
        return unlock.isFinishing();
    }

    @Test
    public void locksOnlyAfterTheTimeout() {
        // A 30-second absence, under the 60 set in setUp, starts nothing; the next 61-second
        // absence must start the unlock screen.
        assertNull(awayFor(30));
        Intent lock = awayFor(61);
        assertEquals(PasscodeUnlockActivity.class.getName(), lock.getComponent().getClassName());
    }

    @Test
    public void wrongPasscodeKeepsTheLockRightOneOpensIt() {
        awayFor(61);
        assertFalse(enter("9999"));
        // After a wrong passcode, even a one-second absence brings the unlock screen back, because
        // the lock was never cleared.
        assertEquals(PasscodeUnlockActivity.class.getName(), awayFor(1).getComponent().getClassName());
        assertTrue(enter("1234"));
        assertNull(awayFor(1));
    }

    @Test
    public void noLockWhenTheSettingIsOff() {
        // The setting is turned off after setUp has already started the lock, so this checks that
        // it is read when the screen comes back, not only at start().
        app.getSharedPreferences("config", 0).edit().putBoolean("IsEnableLocksreen", false).commit();
        assertNull(awayFor(120));
    }
}
