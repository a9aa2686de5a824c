/*
 * Shared helpers for the Robolectric tests. start brings up the DlpServer on a free port with a
 * private copy of the fixture data. The other helpers walk the app's screens from first start to
 * the main screen: mainScreen uses login, which uses useServer and loginAs. Server answers come
 * back on the main thread, so nextStarted and until pump the main looper in 20 ms steps for up to
 * 1500 rounds, about 30 seconds.
 */
package com.jalbero.mobileplatform;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalbero.DlpMobileplatform.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import app.command.AppSession;
import stubserver.DlpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in server on a copy of its data file, and waiting for the next screen. */
public class StandInServer {
    /** Starts the server; the device gets its permissions and an ANDROID_ID as a phone has them. */
    public static int start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so screens that check these permissions carry on instead of opening
        // the request screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d3c0a7e91b2f4c6");
        // Each start works on its own temporary copy, so a test's changes to users, devices or
        // approvals do not reach the fixture file.
        File data = File.createTempFile("dlp", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/data/dlp.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        int port = DlpServer.freePort();
        DlpServer.start(port, data);
        // Edits the loaded data in place after the server has started. Every user in the fixture
        // needs a policy object; users without applySecurityAccess are left as they are.
        for (JsonElement user : DlpServer.data().getAsJsonArray("users")) { // the policies' gates: this server, not 8800
            JsonObject policy = user.getAsJsonObject().getAsJsonObject("policy");
            if (policy.has("applySecurityAccess"))
                for (JsonElement gate : policy.getAsJsonArray("applySecurityAccess")) gate.getAsJsonObject().addProperty("tcpPort", port);
        }
        return port;
    }

    /** Prefs and session as a registered device on 127.0.0.1:port leaves them. */
    static void useServer(Activity any, int port) {
        // Sets both the stored config that the screens read and the static AppSession fields, so
        // code reading either one finds the same server.
        any.getApplicationContext().getSharedPreferences("config", 0).edit().putString("PrivacyPolicy", "true")
                .putString("ServerIP", "127.0.0.1").putInt("ServerPort", port).commit();
        AppSession.serverIp = "127.0.0.1";
        AppSession.serverPort = port;
    }

    /** From a first start: agree to the policy, register on the server at port, log in on LoginActivity. */
    static LoginActivity login(int port, String user, String password) throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // A first start must show the privacy dialog; getLatestDialog returns null otherwise, and
        // this line throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        // Consumes the start that the agree click queued, so the next start read afterwards is the
        // one caused by the register click.
        shadowOf(launcher).getNextStartedActivity();
        useServer(launcher, port);
        DeviceRegister register = Robolectric.buildActivity(DeviceRegister.class).setup().get();
        register.findViewById(R.id.btn_register).performClick();
        // With the server already set by useServer, a successful registration leads straight to
        // LoginActivity rather than to ServerSetting.
        assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        return loginAs(user, password);
    }

    /** Fills and sends the login form. */
    static LoginActivity loginAs(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs alice in and passes the lock gate as if a passcode was set; returns the main-screen intent. */
    public static Intent mainScreen(int port) throws Exception {
        LoginActivity login = login(port, "alice", "alice123");
        // The first start after login is the lock gate. It is answered with RESULT_OK, after which
        // the login screen starts the main screen, and that intent is returned.
        shadowOf(login).receiveResult(nextStarted(login), Activity.RESULT_OK, null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Clicks the shown view of the dialog whose text is the given one. */
    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view under the dialog's decor whose text contains the string, ignoring
        // case, hidden ones included. Only the first one shown is clicked.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) {
                v.performClick();
                return;
            }
        }
        fail("no " + text + " in dialog");
    }

    /** Runs the main looper until the activity starts another one (the client answers on it). */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // The looper is idled before each check, so callbacks that the client posted get the
        // chance to start the next screen.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        // The latest toast text goes into the failure message as a hint of what the screen
        // reported.
        fail("no screen started by " + activity.getClass().getSimpleName() + "; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        return null;
    }

    /** Runs the main looper until the condition holds. */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Unlike nextStarted, this never fails. After about 30 seconds it returns anyway, and the
        // caller's assertion reports the problem. The final idle runs callbacks posted after the
        // condition became true.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the digits on the passcode keyboard. */
    static void enterPasscode(Activity screen, String digits) {
        screen.findViewById(R.id.pincode_1).requestFocus();
        int[] buttons = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        // Each character must be a decimal digit, because c - '0' indexes the button table: '7'
        // clicks button7, and any other character falls outside the array.
        for (char c : digits.toCharArray())
            screen.findViewById(buttons[c - '0']).performClick();
    }
}
