/*
 * Walks the first-run flow against a fresh test server per test: the launcher's privacy dialog,
 * device registration through the server settings screen with its permission request, login, and
 * the passcode gate before the main screen. Each activity is built from the intent the previous
 * one started, so the tests follow the real chain of screens. StandInServer pumps the main looper
 * for the server's asynchronous answers. The last test also restarts the launcher the way a new
 * process would, and checks that the stored account skips the gate.
 */
package com.jalbero.mobileplatform;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.lockapp.PasscodeManagePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.command.AppSession;
import app.command.CommonUtils;
import app.util.DeviceId;
import stubserver.DlpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start, device registration, login against the stand-in server, the lock gate. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    int port;

    @Before
    public void startServer() throws Exception {
        port = StandInServer.start();
    }

    @After
    public void stopServer() {
        DlpServer.stop();
    }

    /**
     * Throws NullPointerException when the intent is null, that is, when no screen was started.
     */
    static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsPrivacyPolicy() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.tv_policy_dialog_msg)).getText().toString();
        // The dialog message must end with the escaped title string; the full text is passed as
        // the failure message.
        assertTrue(text, text.endsWith("\u300aSampleApp\u9690\u79c1\u653f\u7b56\u300b"));
        assertEquals(launcher.getString(R.string.agree), ((TextView) dialog.findViewById(R.id.btn_agree)).getText().toString());
        dialog.findViewById(R.id.btn_agree).performClick();
        assertEquals(DeviceRegister.class.getName(), started(shadowOf(launcher).getNextStartedActivity()));
        // The agreement is kept as the string "true" under PrivacyPolicy, the same value
        // StandInServer.useServer writes.
        assertEquals("true", launcher.getSharedPreferences("config", 0).getString("PrivacyPolicy", ""));
    }

    @Test
    public void registersDeviceAndLogsIn() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        DeviceRegister register = Robolectric.buildActivity(DeviceRegister.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        register.findViewById(R.id.btn_register).performClick();
        // No server has been set in this run, so the register tap leads to ServerSetting first.
        Intent toServer = shadowOf(register).getNextStartedActivity();
        assertEquals(ServerSetting.class.getName(), started(toServer));

        ServerSetting server = Robolectric.buildActivity(ServerSetting.class, toServer).setup().get();
        ((EditText) server.findViewById(R.id.txtServiveIP)).setText("127.0.0.1");
        ((EditText) server.findViewById(R.id.txtServivePort)).setText(String.valueOf(port));
        // Without the permissions the tap asks for them; the user's grant reaches the screen, a second tap registers.
        shadowOf(server.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared so that the assertion below shows the permission result itself set the salt to
        // the device id.
        AppSession.fsSalt = null;
        server.findViewById(R.id.btnSetServer).performClick();
        // Robolectric records a permission request as a started activity with this action, so the
        // tap has not registered yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(server).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(server).getLastRequestedPermission();
        shadowOf(server.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        server.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(new DeviceId(server).getDeviceId2(), AppSession.fsSalt);
        // The second tap, with permissions in place, sends the registration. The fresh data copy
        // must then hold exactly one device.
        server.findViewById(R.id.btnSetServer).performClick();
        Intent toLogin = StandInServer.nextStarted(server);
        assertEquals(LoginActivity.class.getName(), started(toLogin));
        assertEquals(1, DlpServer.data().getAsJsonArray("devices").size());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText("alice");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login without a passcode goes to the passcode setup screen, not straight to
        // the main screen.
        assertEquals(PasscodeManagePasswordActivity.class.getName(), started(StandInServer.nextStarted(login)));
        SharedPreferences config = login.getSharedPreferences("config", 0);
        assertEquals("alice", config.getString("UserName", null));
        // The password is stored as the MD5 hex of its bytes, not as typed.
        assertEquals(CommonUtils.md5Hex("alice123".getBytes()), config.getString("Password", null));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final LoginActivity login = StandInServer.login(port, "alice", "wrong");
        final TextView message = (TextView) login.findViewById(R.id.tv_login_msg);
        // The refusal arrives asynchronously, so this waits until the message view has any text.
        // It then checks that the text is pswError and that no screen was started.
        StandInServer.until(() -> message.getText().length() > 0);
        assertEquals(login.getString(R.string.pswError), message.getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passcodeGatesTheMainScreenNowAndOnLaterStarts() throws Exception {
        LoginActivity login = StandInServer.login(port, "alice", "alice123");
        Intent gate = StandInServer.nextStarted(login);
        PasscodeManagePasswordActivity passcode = Robolectric.buildActivity(PasscodeManagePasswordActivity.class, gate).setup().get();
        // The same four digits are entered twice; the result code then shows that the screen
        // accepted the passcode.
        StandInServer.enterPasscode(passcode, "1357");
        StandInServer.enterPasscode(passcode, "1357");
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
        // Robolectric does not pass results between activities by itself, so the gate's result is
        // handed to the login screen here.
        shadowOf(login).receiveResult(gate, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), started(shadowOf(login).getNextStartedActivity()));
        // The lock prefs file is named by the MD5 hex of the user name followed by the main key.
        // Its lockpwd entry must equal the value kept under "123" in the default prefs.
        String lockFile = CommonUtils.md5Hex((AppSession.userName + AppSession.mainKey).getBytes());
        String stored = PreferenceManager.getDefaultSharedPreferences(login).getString("123", null);
        assertNotNull(stored);
        assertEquals(stored, login.getSharedPreferences(lockFile, 0).getString("lockpwd", null));

        // A later start (new process): Launcher logs in with the stored account and skips the gate.
        AppSession.loggedIn = false;
        // The prefs written above remain, so the launcher can log in with the stored account on
        // its own.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(StandInServer.nextStarted(launcher)));
        long end = System.currentTimeMillis() + 1000; // the login's policy requests get one reply: the gate ran once
        // peek leaves any intent in place, so the assertion below still consumes and reports it.
        StandInServer.until(() -> shadowOf(launcher).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
