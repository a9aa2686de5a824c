package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.manager.ResultCallback;
import app.model.ApiConstants;
import app.util.PrefsStore;
import stubserver.DlpServer;

/** Registration, login and policy through CloudServerClient against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolLoginTest {
    private PlatformApp app;
    private CloudServerClient client;
    private String[] answer;

    @Before
    public void setUp() throws Exception {
        File data = File.createTempFile("dlp", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/data/dlp.json").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        int port = DlpServer.freePort();
        DlpServer.start(port, data);
        AppSession.serverIp = "127.0.0.1";
        AppSession.serverPort = port;
        AppSession.fsSalt = "device-0001";
        app = (PlatformApp) RuntimeEnvironment.getApplication();
        client = CloudServerClient.getInstance(app);
        client.setListener(new ResultCallback() {
            @Override
            public void onResult(String id, boolean ok, String result) {
                answer = new String[]{id, String.valueOf(ok), result};
            }
        });
    }

    @After
    public void tearDown() {
        DlpServer.stop();
    }

    /** Waits for the listener (answers arrive on the main looper). */
    private String[] await() throws InterruptedException {
        for (int i = 0; i < 3000 && answer == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        String[] a = answer;
        answer = null;
        return a;
    }

    private SharedPreferences config() {
        return app.getSharedPreferences("config", 0);
    }

    @Test
    public void registersDeviceAndLogsIn() throws Exception {
        client.registerDevice(app, AppSession.fsSalt, "", "", (short) 2, (byte) 0, "");
        assertEquals(ApiConstants.devicePath, await()[0]);

        client.loginWithPlainPassword(app, "alice", "alice123");
        String[] login = await();
        assertEquals(ApiConstants.loginPath, login[0]);
        assertEquals("true", login[1]);
        assertEquals("alice", config().getString("UserName", null));
        assertEquals(CommonUtils.md5Hex("alice123".getBytes()), config().getString("Password", null));

        client.checkDevice(app, AppSession.fsSalt, "alice", "alice123");
        assertEquals("true", await()[1]);
        assertEquals("V3.03.220209", PrefsStore.getVersion(app));
    }

    @Test
    public void unregisteredDeviceIsRefused() throws Exception {
        client.checkDevice(app, "other-device", "alice", "alice123");
        String[] a = await();
        assertEquals("false", a[1]);
        assertEquals(app.getString(R.string.equitpmentNotReg), a[2]);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        client.loginWithPlainPassword(app, "alice", "not-her-password");
        String[] a = await();
        assertEquals("false", a[1]);
        assertEquals(app.getString(R.string.pswError), a[2]);
        assertEquals(7, CloudServerClient.login(app, "alice", "x", "not-her-password"));
        assertFalse(config().contains("UserName"));
    }

    @Test
    public void policyReachesPrefsAndSession() throws Exception {
        String md5 = CommonUtils.md5Hex("alice123".getBytes());
        client.verifyAccount("alice", md5, "");
        assertEquals("3000", await()[2]);
        client.getPolicy("alice", md5);
        String[] a = await();
        assertEquals(ApiConstants.policyJsonPath, a[0]);
        assertEquals("1", a[2]);
        assertEquals("Example Co.", config().getString("CompanyName", null));
        assertEquals("policy-1", config().getString("CheckPolicy", null));

        AppSession.initConfig(app, "alice", md5);
        assertTrue(AppSession.loggedIn);
        assertTrue(new File(com.jalbero.mobileplatform.PrivacyZone.PrivacyZone.jniEncode(AppSession.fsHandle,
                app.getString(R.string.path_document))).isDirectory());
        assertEquals("alicepersonalkey", AppSession.mainKey);
        assertEquals(2, AppSession.secretDegree);
        assertEquals(1001, AppSession.userId);
        assertTrue(AppSession.screenWaterMarkEnabled);
        assertEquals("CONFIDENTIAL", AppSession.screenWaterMarkText);
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        client.changePassword("alice", "wrong-old", "newpass1");
        assertEquals("7", await()[2]);
        client.changePassword("alice", "alice123", "newpass1");
        assertEquals("1", await()[2]);
        assertEquals(7, CloudServerClient.login(app, "alice", "", "alice123"));
        assertEquals(1, CloudServerClient.login(app, "alice", CommonUtils.md5Hex("newpass1".getBytes()), "newpass1"));
    }

    @Test
    public void heartbeatOfDisabledUserForcesLogout() throws Exception {
        client.sendHeartbeat("bob", CommonUtils.md5Hex("bob123".getBytes()), app);
        String[] a = await();
        assertEquals(ApiConstants.heartLivePath, a[0]);
        assertEquals("14", a[2]);
        client.sendHeartbeat("alice", CommonUtils.md5Hex("alice123".getBytes()), app);
        assertEquals("1", await()[2]);
        assertEquals("policy-1", PlatformApp.password);
    }
}
