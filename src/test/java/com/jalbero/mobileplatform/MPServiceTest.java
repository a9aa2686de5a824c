/*
 * Tests MPService in Robolectric: a heartbeat started with the "Heart Live" intent polls the local
 * server, and depending on its answer it stores a new check policy or starts LogoutDlg. Set-up
 * seeds the "config" preferences and AppSession with the server address and alice's credentials,
 * so both the service and the session see the same login. Other tests bind the service's binder
 * for SDK clients, and the office client service is called through raw binder transactions as
 * another process would.
 */
package com.jalbero.mobileplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.LogoutDlg;
import com.jalbero.mobileplatform.sdk.User;

import com.jalbero.wps.client.MOfficeClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.command.AppSession;
import app.command.ErrorMessages;
import app.util.PrefsStore;
import app.wps.AuthStub;
import stubserver.DlpServer;

/** MPService: the heartbeat against the stand-in server, and its binder API for SDK apps. */
@RunWith(RobolectricTestRunner.class)
public class MPServiceTest {
    private PlatformApp app;

    @Before
    public void setUp() throws Exception {
        app = (PlatformApp) RuntimeEnvironment.getApplication();
        int port = StandInServer.start();
        // CheckPolicy starts as "policy-0", so the server's "policy-1" counts as a change.
        app.getSharedPreferences("config", 0).edit().putString("ServerIP", "127.0.0.1").putInt("ServerPort", port)
                .putString("UserName", "alice").putString("Password", "alice123").putString("CheckPolicy", "policy-0").commit();
        PrefsStore.putVersion(app, "V3.03.0");
        AppSession.serverIp = "127.0.0.1";
        AppSession.serverPort = port;
        AppSession.loggedIn = true;
        // Cleared so the test can wait for the heartbeat to set it.
        AppSession.checkPolicy = null;
    }

    @After
    public void tearDown() {
        DlpServer.stop();
        AppSession.loggedIn = false;
    }

    private void heartbeat() {
        // Each call builds a fresh service and delivers one start command carrying the heartbeat
        // action.
        Robolectric.buildService(MPService.class, new Intent("Heart Live")).create().startCommand(0, 1);
    }

    @Test
    public void disabledUserIsLoggedOutWithTheServersText() throws Exception {
        DlpServer.user("alice").addProperty("enabled", false);
        heartbeat();
        StandInServer.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoutDlg.class.getName(), dialog.getComponent().getClassName());
        // The dialog text starts with the localized text of error code 14 from the server's
        // answer.
        assertTrue(dialog.getStringExtra("msg").startsWith(ErrorMessages.localizeErrorCode(app, 14)));
    }

    @Test
    public void changedPolicyIsFetchedAgain() throws Exception {
        heartbeat();
        StandInServer.until(() -> "policy-1".equals(AppSession.checkPolicy));
        assertEquals("policy-1", app.getSharedPreferences("config", 0).getString("CheckPolicy", null));
        // No activity was started, so the policy change did not cause a logout.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With none stored, as after a logout, the heartbeat's value counts as a change too.
        app.getSharedPreferences("config", 0).edit().remove("CheckPolicy").commit();
        AppSession.checkPolicy = null;
        heartbeat();
        StandInServer.until(() -> "policy-1".equals(AppSession.checkPolicy));
        assertEquals("policy-1", app.getSharedPreferences("config", 0).getString("CheckPolicy", null));
    }

    @Test
    public void offlineDeadlinePassedLogsOut() throws Exception {
        // With the server gone, only the stored offline deadline decides; recordDate and deadline
        // are both already past.
        DlpServer.stop();
        PlatformApp.workflowMode = false;
        long now = System.currentTimeMillis();
        app.getSharedPreferences("config", 0).edit().putLong("recordDate", now - 1000).putLong("deadline", now - 500).commit();
        try {
            heartbeat();
            StandInServer.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            // workflowMode is static, so it is restored even if the wait fails.
            PlatformApp.workflowMode = true;
        }
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoutDlg.class.getName(), dialog.getComponent().getClassName());
        assertEquals(app.getString(R.string.offlineTimeOverdue), dialog.getStringExtra("msg"));
    }

    @Test
    public void binderGivesTheLoggedInUserToSdkApps() throws Exception {
        AppSession.userName = "alice";
        AppSession.userHash = "hash-1";
        AppSession.fsPassword = "fs-key";
        AppSession.userDir = "/data/alice";
        IBinder binder = Robolectric.buildService(MPService.class).create().get()
                .onBind(new Intent("com.jalbero.mobileplatform.MPService.BIND_ACTION"));
        // Registers this binder so that bindService calls from User and MPServiceConnection
        // receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MPService.class), binder);

        final User user = new User(app, AppSession.defaultPassword);
        StandInServer.until(user::isReady);
        assertEquals("alice", user.getUserName());
        assertEquals("hash-1", user.getKey());

        MPServiceConnection sdk = new MPServiceConnection(app);
        StandInServer.until(sdk::isBound);
        assertEquals("fs-key", sdk.sendRequest(AppSession.defaultPassword, "alice", "hash-1"));
        assertEquals("/data/alice/.fs/", sdk.sendUpdate(AppSession.defaultPassword, "alice", "hash-1"));
        // A request with a wrong secret gives null instead of the key.
        assertNull(sdk.sendRequest("wrong-secret", "alice", "hash-1"));
    }

    @Test
    public void officeAppReachesTheClientServiceAcrossProcesses() throws Exception {
        Intent bind = new Intent("cn.wps.moffice.client.OfficeServiceClient");
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, 0);
        // The manifest must resolve the office action to exactly this service.
        assertEquals(1, found.size());
        assertEquals(MOfficeClientService.class.getName(), found.get(0).serviceInfo.name);
        MOfficeClientService service = Robolectric.buildService(MOfficeClientService.class, bind).create().get();

        IBinder client = service.onBind(bind);
        String descriptor = "cn.wps.moffice.client.OfficeServiceClient";
        assertNotNull(send(client, 0, token(descriptor)).readStrongBinder()); // getClientListener
        IBinder auth = send(client, 1, token(descriptor)).readStrongBinder(); // getAuthorization
        Parcel data = token("cn.wps.moffice.client.OfficeAuthorization");
        data.writeInt(1); // getAuthCode(out String[1])
        Parcel reply = send(auth, 0, data);
        String[] localId = new String[1], remoteId = new String[1];
        // The authorization code and the string written into the out array must match a local
        // AuthStub call on the same service.
        assertEquals(new AuthStub(service).getAuthCode(localId), reply.readInt());
        reply.readStringArray(remoteId);
        assertEquals(localId[0], remoteId[0]);
    }

    /**
     * Each call's data starts with the interface token, which the receiving stub checks against
     * its descriptor.
     */
    static Parcel token(String descriptor) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** A call as the office app sends it from its process: code FIRST_CALL_TRANSACTION + n through transact. */
    static Parcel send(IBinder binder, int n, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION + n, data, reply, 0));
        // readException rethrows an exception the remote side wrote, before the results are read.
        reply.readException();
        return reply;
    }
}
