/*
 * Drives the main and settings screens under Robolectric against a local StandInServer. It checks
 * both the views and the static AppSession fields and "config" preferences that the screens write.
 * Each test gets a fresh port in startServer and stops DlpServer afterwards. Most tests first call
 * StandInServer.mainScreen(port) to log in, then build the screen under test. Screens hand off
 * through the shadow's recorded started activities, services and dialogs, which the tests read
 * back in the order the app produced them. Static session fields outlive a test, so a test that
 * depends on their starting value resets them first.
 */
package com.jalbero.mobileplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;
import com.jalbero.mobileplatform.ldvpn.core.LocalVpnService;
import com.jalbero.mobileplatform.lockapp.PasscodeUnlockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.command.AppSession;
import app.util.PrefsStore;
import lockscreen.LockScreenManager;
import stubserver.DlpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen header and grid, settings (font size, language, lock screen, app-gate VPN), password change, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainAndSettingsTest {
    /**
     * Port of this test's server, passed to mainScreen so the login reaches it.
     */
    int port;

    @Before
    public void startServer() throws Exception {
        port = StandInServer.start();
    }

    @After
    public void stopServer() {
        // JUnit runs this even when a test fails, so the server started in startServer never
        // carries into the next test.
        DlpServer.stop();
    }

    /**
     * Reads a TextView's current text by id. The cast fails if the id names another view type, and
     * an id missing from the layout gives a NullPointerException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsUserAndPolicy() throws Exception {
        // mainScreen returns the Intent the login hands on. setup() takes MainActivity through
        // create, start and resume, so its header and grid are filled before the asserts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandInServer.mainScreen(port)).setup().get();
        assertEquals("alice", text(main, R.id.txtName));
        assertEquals("Research", text(main, R.id.deptname));
        assertEquals("Example Co.", text(main, R.id.companey));
        assertEquals("policy-1", main.getSharedPreferences("config", 0).getString("CheckPolicy", null));
        // The documents folder is a zone path. jniEncode with the session's fsHandle turns it into
        // the real on-disk path, which must already exist as a directory after login.
        assertTrue(new File(PrivacyZone.jniEncode(AppSession.fsHandle, main.getString(R.string.path_document))).isDirectory());
        assertEquals("alicepersonalkey", AppSession.mainKey);
        assertEquals(2, AppSession.secretDegree);
        assertEquals(1001, AppSession.userId);
        assertTrue(AppSession.screenWaterMarkEnabled);
        assertEquals("CONFIDENTIAL", AppSession.screenWaterMarkText);
        GridView grid = (GridView) main.findViewById(R.id.gvApp);
        // Grid rows are HashMaps keyed by "itemText". The file manager must be position 0, and
        // clicking that position must start the file browser.
        assertEquals(main.getString(R.string.fileManager), ((HashMap) grid.getItemAtPosition(0)).get("itemText"));
        grid.performItemClick(null, 0, 0);
        assertEquals("com.jalbero.mobileplatform.filebrowser.FileBrowser",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appGateAgentsFromTheLoginPolicyDriveTheVpnSwitchUntilTheGateRefusesTheToken() throws Exception {
        // The flag is static and may still be true from an earlier test, so it is cleared to give
        // the wait below meaning.
        AppSession.appGateConnected = false;
        Robolectric.buildActivity(MainActivity.class, StandInServer.mainScreen(port)).setup();
        StandInServer.until(() -> AppSession.appGateConnected);
        // Built only after the gate connected, so the VPN row is expected to be visible.
        SettingOptionsActivity options = Robolectric.buildActivity(SettingOptionsActivity.class).setup().get();
        assertEquals(View.VISIBLE, options.findViewById(R.id.rlay_vpn).getVisibility());
        // Drops services started earlier, so the next started service read below is the one the
        // switch caused.
        shadowOf(options).clearStartedServices();
        options.findViewById(R.id.vpn_check).performClick();
        // Confirms the switch's prompt. The app then asks for VPN consent as a started activity,
        // answered with RESULT_OK on the next line.
        StandInServer.click(ShadowDialog.getLatestDialog(), options.getString(R.string.sure));
        shadowOf(options).receiveResult(shadowOf(options).getNextStartedActivity(), Activity.RESULT_OK, null); // VPN consent
        assertEquals(LocalVpnService.class.getName(), shadowOf(options).getNextStartedService().getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080", LocalVpnService.proxyUrl);
        assertEquals(1, options.getSharedPreferences("config", 0).getInt("VPN", 0));

        // The password changes on the server: the gate refuses the token the app still holds, the VPN goes off.
        DlpServer.user("alice").addProperty("password", "reset-by-admin");
        // A new main screen makes the app contact the gate again while still holding the old
        // token.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The default of 1 keeps the wait going while the key is missing; only an explicit stored
        // 0 ends it.
        StandInServer.until(() -> options.getSharedPreferences("config", 0).getInt("VPN", 1) == 0);
        assertFalse(AppSession.appGateConnected);
        SettingOptionsActivity again = Robolectric.buildActivity(SettingOptionsActivity.class).setup().get();
        shadowOf(again).clearStartedServices();
        again.findViewById(R.id.vpn_check).performClick();
        StandInServer.click(ShadowDialog.getLatestDialog(), again.getString(R.string.sure));
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The refusal shows the VPN_openFail text followed by AppSession.vpnFailCode.
        // findViewsWithText searches the dialog's whole view tree for that text.
        ArrayList<View> message = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(message,
                again.getString(R.string.VPN_openFail) + AppSession.vpnFailCode, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(message.isEmpty());
        // No VPN service may start once the gate has refused.
        assertNull(shadowOf(again).getNextStartedService());
    }

    @Test
    public void aboutShowsTheManifestVersion() throws Exception {
        // Called only for the login side effect; the returned Intent is not needed here.
        StandInServer.mainScreen(port);
        SettingOptionsActivity options = Robolectric.buildActivity(SettingOptionsActivity.class).setup().get();
        options.findViewById(R.id.layout_setting_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.label_version, "1.0"), text(about, R.id.tv_about_version));
    }

    @Test
    public void offlineEntryShowsTheTimeLeftInHoursAndMinutes() throws Exception {
        StandInServer.mainScreen(port);
        // The server is stopped after the online login above, so the screens that follow run with
        // the policy already fetched but no server to reach.
        DlpServer.stop();
        try {
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            ServerSetting setting = Robolectric.buildActivity(ServerSetting.class,
                    StandInServer.nextStarted(launcher)).setup().get();
            setting.findViewById(R.id.tvOfflineModel).performClick();
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(setting).getNextStartedActivity()).setup().get();
            String left = text(main, R.id.offline); // the policy's 72 minutes
            // 72 minutes is 60 + 12, so the text must read 1 h… 12 min. \w* accepts h, hour or
            // hours, and \b keeps a number such as 11 from matching.
            assertTrue(left, left.matches(".*\\b1 h\\w* 12 min.*"));
            assertEquals("alice " + main.getString(R.string.offline), text(main, R.id.txtName));
        } finally {
            // offlineLogin is static. Clearing it in finally keeps later tests online even when an
            // assertion above fails.
            PlatformApp.offlineLogin = false;
        }
    }

    @Test
    public void fontSizeAppliesToSettings() throws Exception {
        StandInServer.mainScreen(port);
        SettingOptionsActivity options = Robolectric.buildActivity(SettingOptionsActivity.class).setup().get();
        options.findViewById(R.id.layout_FontSize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing rb_big and confirming stores font index 1, both in the session and under
        // "FontSize".
        dialog.findViewById(R.id.rb_big).performClick();
        StandInServer.click(dialog, options.getString(R.string.sure));
        assertEquals(1, AppSession.fontSizeIndex);
        assertEquals(1, options.getSharedPreferences("config", 0).getInt("FontSize", 0));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The big size is expected to be 30sp, converted to pixels with the same display metrics
        // the screen uses. It is compared with the text size within 0.01 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, settings.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) settings.findViewById(R.id.tv_server_setting)).getTextSize(), 0.01);
    }

    @Test
    public void languageAppliesToNewScreens() throws Exception {
        StandInServer.mainScreen(port);
        SettingOptionsActivity options = Robolectric.buildActivity(SettingOptionsActivity.class).setup().get();
        options.findViewById(R.id.layout_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_en).performClick();
        StandInServer.click(dialog, options.getString(R.string.sure));
        // Choosing English stores language code 3.
        assertEquals(3, PrefsStore.getLanguage(options));
        // The language applies to screens created afterwards, so a new SettingActivity is built to
        // observe it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("en", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Switching back through the same options screen must also reach new screens: the
        // change-password label then appears in Chinese.
        options.findViewById(R.id.layout_language).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_cn).performClick();
        StandInServer.click(dialog, options.getString(R.string.sure));
        SettingActivity chinese = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("修改密码", text(chinese, R.id.tv_change_password));
    }

    @Test
    public void lockTimeoutIsStored() throws Exception {
        StandInServer.mainScreen(port);
        lockScreenSetting lock = Robolectric.buildActivity(lockScreenSetting.class).setup().get();
        lock.findViewById(R.id.layoutLockScreanTimeout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 followed by the neutral button picks the first timeout, which is stored as 15.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs work posted to the main thread before the stored value and the label are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, lock.getSharedPreferences("config", 0).getInt("Locksreen_timeout", 0));
        assertTrue(text(lock, R.id.txtLocksreenTimeout), text(lock, R.id.txtLocksreenTimeout).contains("15"));
    }

    @Test
    public void passwordChangeChecksTheOldPassword() throws Exception {
        StandInServer.mainScreen(port);
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        final TextView message = (TextView) change.findViewById(R.id.tv_change_msg);
        fill(change, "wrong", "n3wpass");
        // The old password is checked against the server asynchronously, so the test waits for any
        // message before comparing it with pswError.
        StandInServer.until(() -> message.getText().length() > 0);
        assertEquals(change.getString(R.string.pswError), message.getText().toString());
        // With the right old password the screen finishes, and the server's record for alice holds
        // the new password.
        fill(change, "alice123", "n3wpass");
        StandInServer.until(change::isFinishing);
        assertEquals("n3wpass", DlpServer.user("alice").get("password").getAsString());
        // Logging in with the new password then leads to the passcode management screen.
        LoginActivity login = StandInServer.loginAs("alice", "n3wpass");
        assertEquals("com.jalbero.mobileplatform.lockapp.PasscodeManagePasswordActivity",
                StandInServer.nextStarted(login).getComponent().getClassName());
    }

    /**
     * Fills the old, new and confirm fields, with confirm always equal to new here, then presses
     * the change button.
     */
    static void fill(ChangePasswordActivity change, String old, String fresh) {
        ((EditText) change.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) change.findViewById(R.id.et_new_password)).setText(fresh);
        ((EditText) change.findViewById(R.id.et_confirm_password)).setText(fresh);
        change.findViewById(R.id.btn_change_password).performClick();
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        StandInServer.mainScreen(port);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logout asks for confirmation. Confirming must start LoginActivity, remove the stored
        // UserName and clear AppSession.loggedIn.
        settings.findViewById(R.id.btnLogout).performClick();
        StandInServer.click(ShadowDialog.getLatestDialog(), settings.getString(R.string.sure));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(settings.getSharedPreferences("config", 0).getString("UserName", null));
        assertFalse(AppSession.loggedIn);
    }
}
