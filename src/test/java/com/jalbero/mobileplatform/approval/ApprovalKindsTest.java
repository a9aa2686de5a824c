/*
 * Robolectric tests of the approval screens against DlpServer, served through StandInServer. setUp
 * points AppSession at the server as alice and switches PlatformApp.workflowMode off, and tearDown
 * stops the server and sets the static flag back to true so later tests start from the same mode.
 * openDetail opens a kind's list, waits for the row with a given applyGuid, taps it and builds the
 * detail screen that was started. decide then enters an optional reply, presses a button and waits
 * until the server's record leaves "pending". Results are checked against stored(guid) in the
 * server's data, not against the screens.
 */
package com.jalbero.mobileplatform.approval;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import app.approval.file.ApprovalInfoDetail;
import app.command.AppSession;
import app.command.CloudServerClient;
import approval.ui.OutsendSettingsFragment;
import stubserver.DlpServer;

/** The five approval kinds, the log and the new-application notice, through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalKindsTest {
    /**
     * The Robolectric application as PlatformApp; it is the context handed to CloudServerClient
     * and holds the lists and counts the client fills.
     */
    private PlatformApp app;
    private int port;

    @Before
    public void setUp() throws Exception {
        port = StandInServer.start();
        AppSession.serverIp = "127.0.0.1";
        AppSession.serverPort = port;
        AppSession.userName = "alice";
        AppSession.password = "alice123";
        app = (PlatformApp) RuntimeEnvironment.getApplication();
        PlatformApp.workflowMode = false; // the binary-protocol mode these screens belong to
    }

    @After
    public void tearDown() {
        DlpServer.stop();
        PlatformApp.workflowMode = true;
    }

    /**
     * Each round idles the main looper so posted callbacks run, then checks. 3000 rounds with 10
     * ms sleeps allow about 30 seconds plus check time before "timed out".
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Linear scan of the server's "approvals" array by applyGuid; returns null when no record has
     * that guid.
     */
    static JsonObject stored(String guid) {
        for (JsonElement e : DlpServer.data().getAsJsonArray("approvals")) {
            if (e.getAsJsonObject().get("applyGuid").getAsString().equals(guid)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Opens the kind's list, taps the application's row and returns its detail screen. */
    private <T extends Activity> T openDetail(Class<? extends Activity> listScreen, String guid, Class<T> detailScreen) throws Exception {
        Activity list = Robolectric.buildActivity(listScreen).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_approval)).getRefreshableView();
        // A one-element array lets the lambda record the matching position; the wait ends once a
        // match at a position above zero is found.
        int[] row = {0};
        waitUntil(() -> { // the rows sit between the list's header and footer
            for (int pos = lv.getHeaderViewsCount(); pos < lv.getAdapter().getCount() - lv.getFooterViewsCount(); pos++) {
                if (((ApprovalInfoDetail) lv.getAdapter().getItem(pos)).getApplyGuid().equals(guid)) row[0] = pos;
            }
            return row[0] > 0;
        });
        // The click is given the row's own view, and the next started activity must be the
        // expected detail class before it is built.
        lv.performItemClick(lv.getAdapter().getView(row[0], null, lv), row[0], 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(detailScreen.getName(), next.getComponent().getClassName());
        T detail = Robolectric.buildActivity(detailScreen, next).setup().get();
        // Idling once more lets the detail screen's posted loading run before the caller uses it.
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static void decide(Activity detail, String guid, int button, String reply) throws Exception {
        if (reply != null) ((EditText) detail.findViewById(R.id.approval_reply)).setText(reply);
        detail.findViewById(button).performClick();
        // A decision counts as done only when the server has recorded a state other than
        // "pending", so the assertions that follow read the final record.
        waitUntil(() -> !stored(guid).get("state").getAsString().equals("pending"));
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F tab(FragmentActivity detail, int tab, Class<F> type) {
        // Clicking the tab and idling lets the fragment transaction commit; the first fragment of
        // the requested type is returned, or the test fails with the type's name.
        detail.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (F) f;
        throw new AssertionError(type.getName());
    }

    @Test
    public void decryptionAgreedAndRefused() throws Exception {
        DecryptionDetailActivity detail = openDetail(DecryptionApprovalActivity.class, "DEC-0001", DecryptionDetailActivity.class);
        assertEquals("quote.docx", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());
        decide(detail, "DEC-0001", R.id.btn_agree, "fine to send");
        assertEquals("agree", stored("DEC-0001").get("state").getAsString());
        assertEquals("fine to send", stored("DEC-0001").get("reply").getAsString());
        // A reply longer than its packet slot is sent cut to the slot's 200 bytes (100 GBK characters).
        String reason = "\u8d85".repeat(150);
        decide(openDetail(DecryptionApprovalActivity.class, "DEC-0002", DecryptionDetailActivity.class), "DEC-0002", R.id.btn_refuse, reason);
        assertEquals("refuse", stored("DEC-0002").get("state").getAsString());
        // 150 characters were typed, and the stored reply is expected to be the first 100.
        assertEquals(reason.substring(0, 100), stored("DEC-0002").get("reply").getAsString());
    }

    @Test
    public void applicationFileFetchedFromServer() throws Exception {
        DecryptionDetailActivity detail = openDetail(DecryptionApprovalActivity.class, "DEC-0001", DecryptionDetailActivity.class);
        // The first click fetches the file to platformDataDir/DEC-0001/quote.docx and adds one
        // entry to the app's finished list.
        detail.findViewById(R.id.btn_download).performClick();
        File file = new File(AppSession.platformDataDir + "/DEC-0001/quote.docx");
        waitUntil(file::exists);
        waitUntil(() -> app.getFinishedList().size() == 1);
        assertEquals("Quote for Example Co.: 12 licences", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Viewing it copies it into a cache folder that is this app's alone.
        detail.findViewById(R.id.btn_download).performClick();
        File cache = new File(app.getCacheDir(), "LDPath");
        waitUntil(() -> new File(cache, "quote.docx").exists());
        // Both the LDPath folder and the cache folder that holds it are checked.
        for (File dir : new File[] {cache, app.getCacheDir()}) {
            assertEquals(false, Files.getPosixFilePermissions(dir.toPath()).contains(java.nio.file.attribute.PosixFilePermission.OTHERS_READ));
        }
    }

    @Test
    public void printOutAgreedAndRefused() throws Exception {
        // A null reply leaves the reply field untouched, so only the button decides these two.
        decide(openDetail(PrintOutApprovalActivity.class, "PRT-0001", PrintOutDetailActivity.class), "PRT-0001", R.id.btn_agree, "ok");
        decide(openDetail(PrintOutApprovalActivity.class, "PRT-0002", PrintOutDetailActivity.class), "PRT-0002", R.id.btn_refuse, null);
        assertEquals("agree", stored("PRT-0001").get("state").getAsString());
        assertEquals("refuse", stored("PRT-0002").get("state").getAsString());
    }

    @Test
    public void offlineReplySentWithDecision() throws Exception {
        decide(openDetail(OfflineApprovalActivity.class, "OFF-0001", OfflineDetailActivity.class), "OFF-0001", R.id.btn_agree, "three days");
        assertEquals("three days", stored("OFF-0001").get("reply").getAsString());
        decide(openDetail(OfflineApprovalActivity.class, "OFF-0002", OfflineDetailActivity.class), "OFF-0002", R.id.btn_refuse, null);
        assertEquals("refuse", stored("OFF-0002").get("state").getAsString());
    }

    /** Taps a settings row and answers the editor it opens. */
    private static void enter(Activity detail, int row, Intent answer) {
        detail.findViewById(row).performClick();
        // The editor that the row started is answered straight away with RESULT_OK and the given
        // extras, as if the user had saved there.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, answer);
    }

    @Test
    public void outSendAgreedWithChangedSettings() throws Exception {
        OutDetailActivity detail = openDetail(OutApprovalActivity.class, "OUT-0001", OutDetailActivity.class);
        OutsendSettingsFragment settings = tab(detail, R.id.lay_permission, OutsendSettingsFragment.class);
        // Settings are set on the fragment's fields and switches directly; the server record then
        // shows 9 uses, allowPrint 0 from the switch turned off, and byChooseVmopen 1 from the
        // switch turned on.
        settings.useTimes = 9;
        settings.allowPrintSwitch.setOn(false);
        settings.chooseVmOpenSwitch.setOn(true);
        enter(detail, R.id.lay_open_password, new Intent().putExtra("password", "open-42"));
        enter(detail, R.id.lay_recycle_password, new Intent().putExtra("password", "recall-7"));
        enter(detail, R.id.lay_hint_content, new Intent().putExtra("hintContent", "Partner copy only"));
        decide(detail, "OUT-0001", R.id.btn_agree, null);
        assertEquals(9, stored("OUT-0001").get("useTimes").getAsInt());
        assertEquals(0, stored("OUT-0001").get("allowPrint").getAsInt());
        assertEquals(1, stored("OUT-0001").get("byChooseVmopen").getAsInt());
        assertEquals("open-42", stored("OUT-0001").get("openPassword").getAsString());
        assertEquals("recall-7", stored("OUT-0001").get("recyclePassword").getAsString());
        assertEquals("Partner copy only", stored("OUT-0001").get("hint").getAsString());
        decide(openDetail(OutApprovalActivity.class, "OUT-0002", OutDetailActivity.class), "OUT-0002", R.id.btn_refuse, null);
        assertEquals("refuse", stored("OUT-0002").get("state").getAsString());
    }

    @Test
    public void secretLevelAgreedWithChosenLevel() throws Exception {
        DenseDetailActivity detail = openDetail(DenseApprovalActivity.class, "DEN-0001", DenseDetailActivity.class);
        tab(detail, R.id.lay_permission, approval.ui.DensePermissionFragment.class);
        // Tapping the level-1 row before agreeing is what makes the stored destLevel 1.
        detail.findViewById(R.id.rlay_level_1).performClick();
        decide(detail, "DEN-0001", R.id.btn_agree, null);
        assertEquals(1, stored("DEN-0001").get("destLevel").getAsInt());
        decide(openDetail(DenseApprovalActivity.class, "DEN-0002", DenseDetailActivity.class), "DEN-0002", R.id.btn_refuse, null);
        assertEquals("refuse", stored("DEN-0002").get("state").getAsString());
    }

    @Test
    public void logListsDecisionsAndShowsDetail() throws Exception {
        // Listing fills the app's item list; each item is then decided, with code 1 for DEC-0001
        // and 2 for the rest, so the log has two entries.
        CloudServerClient.listDecryptionApprovals(app);
        for (ApprovalInfoDetail item : app.getItemList()) {
            CloudServerClient.submitEntry(app, (byte) (item.getApplyGuid().equals("DEC-0001") ? 1 : 2), "", item);
        }
        Activity logs = Robolectric.buildActivity(AllLogActivity.class, new Intent().putExtra("approvalType", 0)).setup().get();
        ListView lv = ((PullToRefreshListView) logs.findViewById(R.id.lv_approval_log)).getRefreshableView();
        // Only data rows are counted: header and footer views are taken off the adapter count.
        waitUntil(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        Intent next = shadowOf(logs).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(DecryptionLogDetailActivity.class, next).setup().get();
        TextView applicant = detail.findViewById(R.id.apply_user_name);
        waitUntil(() -> applicant.getText().length() > 0);
        assertEquals(app.getLogList().get(0).getApplyUserName(), applicant.getText().toString());
    }

    @Test
    public void newApplicationRaisesNotificationOpeningItsList() throws Exception {
        // The notice map is cleared so this first query announces every pending application.
        PlatformApp.getNotificationMap().clear();
        CloudServerClient.queryStatus("alice", "alice123", app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ten notifications in all, each opening one of the five kinds' list screens.
        assertEquals(10, shadowOf(nm).getAllNotifications().size());
        java.util.Set<String> opens = new java.util.HashSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            opens.add(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(DecryptionApprovalActivity.class.getName(),
                PrintOutApprovalActivity.class.getName(), OfflineApprovalActivity.class.getName(), OutApprovalActivity.class.getName(),
                DenseApprovalActivity.class.getName())), opens);
        CloudServerClient.queryStatus("alice", "alice123", app);
        assertEquals(10, shadowOf(nm).getAllNotifications().size()); // each application is announced once
    }

    /** The approval centre opened on a running app: its tabs and the pending count the server reports. */
    @Test
    public void approvalCentreShowsTabsAndPendingCount() throws Exception {
        // mainScreen runs a login first; workflowMode is set true just before the centre is built.
        StandInServer.mainScreen(port);
        PlatformApp.workflowMode = true;
        ApprovalMainActivity main = Robolectric.buildActivity(ApprovalMainActivity.class).setup().get();
        assertEquals("My approvals", ((TextView) main.findViewById(R.id.tv_my_approval)).getText().toString());
        assertEquals("Approval log", ((TextView) main.findViewById(R.id.tv_log)).getText().toString());
        assertEquals("Downloads", ((TextView) main.findViewById(R.id.tv_file)).getText().toString());
        assertEquals(false, PlatformApp.workflowMode); // the menu now leads here
        Intent badge = null;
        // Login also starts other services, so started services are pulled, with the looper idled
        // each time, until one carries badgeCount.
        for (int i = 0; i < 3000 && (badge == null || !badge.hasExtra("badgeCount")); i++) { // login started other services
            waitUntil(() -> true);
            badge = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        // The badge shows the same ten pending applications, two of which are decryption requests.
        assertEquals(10, badge.getIntExtra("badgeCount", -1));
        assertEquals(2, app.getApprovalCounts().getDecryptionCount());
    }
}
