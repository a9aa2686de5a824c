/*
 * Drives the approval screens with Robolectric against a local DlpServer that is started for each
 * test. The tests check the UI and the server's workflow JSON, which the process() helper reads
 * and edits directly. pendingList, openDetail and decide chain the usual steps: open a pending
 * list, open one row's detail, then agree or refuse. Every wait goes through StandInServer.until
 * before the matching assert. AppSession's server fields and PlatformApp.finishedList are static,
 * so they are reset around each test.
 */
package com.jalbero.mobileplatform;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.AloneApprovalActivity;
import com.jalbero.mobileplatform.aloneApproval.AloneLogsActivity;
import com.jalbero.mobileplatform.aloneApproval.DecodeApprovalActivity;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;
import com.jalbero.mobileplatform.approval.InputApprovalapplypeople;
import com.jalbero.mobileplatform.approval.LogFilterActivity;
import com.jalbero.mobileplatform.viewer.ShSwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.command.AppSession;
import stubserver.DlpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Approvals over the workflow REST API of the stand-in server, as alice (approver). */
@RunWith(RobolectricTestRunner.class)
public class AloneApprovalFlowTest {

    @Before
    public void startServer() throws Exception {
        // The client's static server address must point at the port that start() returned before
        // any screen is built.
        AppSession.serverIp = "127.0.0.1";
        AppSession.serverPort = StandInServer.start();
        StandInServer.mainScreen(AppSession.serverPort); // the workflow calls carry her account
        PlatformApp.finishedList.clear(); // the download lists are static: other tests' files stay in them
    }

    @After
    public void stopServer() {
        // Stops the server and clears the static download list, so the next test starts empty.
        DlpServer.stop();
        PlatformApp.finishedList.clear();
    }

    /**
     * Searches the server's processes linearly by id and returns null when none matches. The
     * returned object is the live Gson element, so edits made by a test reach the server, and
     * server changes show up in it.
     */
    static JsonObject process(String id) {
        for (JsonElement e : DlpServer.data().getAsJsonObject("workflow").getAsJsonArray("processes")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The badge BadgeView puts beside the count view of a row. */
    static TextView badge(Activity a, int countViewId) {
        // Relies on the badge being child 1 of the count view's parent.
        return (TextView) ((ViewGroup) a.findViewById(countViewId).getParent()).getChildAt(1);
    }

    /**
     * Opens the pending list for one approval type and waits for the expected row count. The
     * assert after the wait reports the actual count if it differs.
     */
    static ListView pendingList(int approvalType, int rows) throws Exception {
        DecodeApprovalActivity list = Robolectric.buildActivity(DecodeApprovalActivity.class,
                new Intent().putExtra("approvalType", approvalType)).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        StandInServer.until(() -> listView.getAdapter().getCount() == rows);
        assertEquals(rows, listView.getAdapter().getCount());
        return listView;
    }

    /** Taps a pending row and opens the detail screen it asks for. */
    static DecodeDetailActivity openDetail(ListView listView, int row) throws Exception {
        shadowOf(listView).performItemClick(row);
        // Robolectric records started activities but does not launch them, so the detail screen is
        // built by hand from the recorded intent.
        Intent detail = shadowOf((Activity) listView.getContext()).getNextStartedActivity();
        DecodeDetailActivity activity = Robolectric.buildActivity(DecodeDetailActivity.class, detail).setup().get();
        // The reply field appears once the detail has loaded.
        StandInServer.until(() -> activity.findViewById(R.id.approval_reply) != null);
        return activity;
    }

    /**
     * Types the reply, presses agree or refuse, and waits until the detail finishes itself.
     */
    static void decide(DecodeDetailActivity detail, String reply, int button) throws Exception {
        ((EditText) detail.findViewById(R.id.approval_reply)).setText(reply);
        detail.findViewById(button).performClick();
        StandInServer.until(detail::isFinishing);
        assertTrue(detail.isFinishing());
    }

    /**
     * The server data holds 2 pending decryption tasks and 1 each of out-send, offline and dense;
     * the badges must match these counts.
     */
    @Test
    public void homeShowsPendingCountsOfTheStore() throws Exception {
        AloneApprovalActivity home = Robolectric.buildActivity(AloneApprovalActivity.class).setup().get();
        StandInServer.until(() -> home.findViewById(R.id.decryptionBadge) != null
                && badge(home, R.id.decryptionBadge).getVisibility() == View.VISIBLE);
        assertEquals("2", badge(home, R.id.decryptionBadge).getText().toString());
        assertEquals("1", badge(home, R.id.outBadge).getText().toString());
        assertEquals("1", badge(home, R.id.offlineBadge).getText().toString());
        assertEquals("1", badge(home, R.id.denseBadge).getText().toString());
    }

    @Test
    public void agreeAndRefuseChangeTheStoreAndEmptyTheList() throws Exception {
        ListView listView = pendingList(1, 2);
        DecodeDetailActivity detail = openDetail(listView, 0);
        DlpServer.user("alice").addProperty("password", "reset-by-admin"); // the credentials her client sends no longer pass
        // Agreeing with rejected credentials must show the approval_fail toast and keep the detail
        // open.
        detail.findViewById(R.id.btn_agree).performClick();
        ArrayList<View> shown = new ArrayList<>();
        StandInServer.until(() -> {
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null) toast.getView().findViewsWithText(shown, detail.getString(R.string.approval_fail), View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        assertFalse(shown.isEmpty());
        assertFalse(detail.isFinishing());
        // Restoring the account's password lets the same detail screen agree successfully.
        DlpServer.user("alice").addProperty("password", "alice123");
        decide(detail, "Fine by me", R.id.btn_agree);
        // Each decision removes its row from the open list, so 2 rows become 1 and then 0.
        StandInServer.until(() -> listView.getAdapter().getCount() == 1);
        Thread.sleep(1000); // the list ignores a second tap within 900 ms
        decide(openDetail(listView, 0), "Not this quarter", R.id.btn_refuse);
        StandInServer.until(() -> listView.getAdapter().getCount() == 0);
        assertEquals(0, listView.getAdapter().getCount());

        // Row 0 was process 5001 (agreed) and the remaining row was 5002 (refused). The server
        // stores auditPass as a string, keeps the refusal comment, and closes the agreed process
        // by dropping taskId and adding endTime.
        JsonObject agreed = process("5001"), refused = process("5002");
        assertEquals("true", agreed.getAsJsonObject("variables").get("auditPass").getAsString());
        assertEquals("false", refused.getAsJsonObject("variables").get("auditPass").getAsString());
        assertEquals("Not this quarter", refused.getAsJsonArray("comments").get(0).getAsJsonObject().get("message").getAsString());
        assertTrue(!agreed.has("taskId") && agreed.has("endTime"));
    }

    @Test
    public void batchAgreeFromTheListDecidesEverySelectedTask() throws Exception {
        ListView listView = pendingList(1, 2);
        Activity list = (Activity) listView.getContext();
        // The right title button opens a popup: cb_all selects every row and tv_second starts the
        // batch agree, which then needs the dialog's confirm text.
        list.findViewById(R.id.text_right).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.cb_all).performClick();
        menu.findViewById(R.id.tv_second).performClick();
        assertTrue(EntrustFlowTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.sure)));
        StandInServer.until(() -> listView.getAdapter().getCount() == 0);
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals("true", process("5002").getAsJsonObject("variables").get("auditPass").getAsString());
    }

    @Test
    public void historyListsDecisionsAndFiltersNarrowByResultAndApprover() throws Exception {
        // Refusing row 1 with an empty reply makes two decided rows in the history (type 0): this
        // one and the already decided 5000.
        decide(openDetail(pendingList(1, 2), 1), "", R.id.btn_refuse);
        AloneLogsActivity logs = Robolectric.buildActivity(AloneLogsActivity.class,
                new Intent().putExtra("approvalType", 0)).setup().get();
        ListView listView = logs.findViewById(R.id.listView);
        StandInServer.until(() -> listView.getAdapter().getCount() == 2);
        assertEquals(2, listView.getAdapter().getCount());

        // the approver filter, picked on the filter screen: decisions of others only
        process("5000").addProperty("decidedBy", "dave"); // alice's task, decided by another approver
        // Logs, filter screen and approver picker each start the next screen; every intent is
        // taken and built by hand, and results are passed back with receiveResult.
        logs.findViewById(R.id.text_right).performClick();
        Intent filterIntent = shadowOf(logs).getNextStartedActivity();
        LogFilterActivity filterScreen = Robolectric.buildActivity(LogFilterActivity.class, filterIntent).setup().get();
        filterScreen.findViewById(R.id.lay_notenquery).performClick();
        Intent pickerIntent = shadowOf(filterScreen).getNextStartedActivity();
        InputApprovalapplypeople picker = Robolectric.buildActivity(InputApprovalapplypeople.class, pickerIntent).setup().get();
        ViewGroup others = picker.findViewById(R.id.lay_refuse); // the row that returns 2 (exceptMe)
        assertEquals(picker.getString(R.string.decided_by_others), ((TextView) others.getChildAt(0)).getText().toString());
        others.performClick();
        picker.findViewById(R.id.btn_submit).performClick();
        // The picker's result goes back to the filter screen by hand, which then shows the chosen
        // label.
        shadowOf(filterScreen).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(picker.getString(R.string.decided_by_others), ((TextView) filterScreen.findViewById(R.id.apporver)).getText().toString());
        filterScreen.findViewById(R.id.btn_submit).performClick();
        // With the "decided by others" approver, only 5000 remains, since decidedBy was set to
        // another account above.
        shadowOf(logs).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filterScreen).getResultIntent());
        StandInServer.until(() -> listView.getAdapter().getCount() == 1 && "notes.txt".equals(((TextView) listView.getAdapter()
                .getView(0, null, listView).findViewById(R.id.apply_content)).getText().toString()));
        assertEquals("notes.txt", ((TextView) listView.getAdapter().getView(0, null, listView)
                .findViewById(R.id.apply_content)).getText().toString());

        // the result filter (approver back to myself)
        logs.findViewById(R.id.text_right).performClick();
        Intent filter = shadowOf(logs).getNextStartedActivity();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Sends a filter result directly, without the filter screen: yesterday (now minus 86400000
        // ms) to today, approvalResult 2, approvalType 1. Only plan.xlsx must remain.
        shadowOf(logs).receiveResult(filter, Activity.RESULT_OK, new Intent()
                .putExtra("startTime", day.format(new Date(System.currentTimeMillis() - 86400000L)))
                .putExtra("endTime", day.format(new Date())).putExtra("approvalResult", 2).putExtra("approvalType", 1));
        StandInServer.until(() -> listView.getAdapter().getCount() == 1 && "plan.xlsx".equals(((TextView) listView.getAdapter()
                .getView(0, null, listView).findViewById(R.id.apply_content)).getText().toString()));
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("plan.xlsx", ((TextView) listView.getAdapter().getView(0, null, listView)
                .findViewById(R.id.apply_content)).getText().toString());
    }

    @Test
    public void outSendDetailShowsFlowAndAgreeingStoresEditedSettings() throws Exception {
        // Type 4 lists one out-send task (5003). Its detail pager has 3 pages and shows the
        // control settings.
        DecodeDetailActivity detail = openDetail(pendingList(4, 1), 0);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_ctrl).getVisibility());
        assertEquals("contract.pdf", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());
        // Tapping the flow row loads the process diagram for definition outSend:1:4 and instance
        // 5003.
        detail.findViewById(R.id.lay_flow).performClick();
        StandInServer.until(() -> detail.findViewById(R.id.webview) != null);
        String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/trwfe/diagram-viewer/index.html?processDefinitionId=outSend:1:4&processInstanceId=5003"));

        ((ShSwitchView) detail.findViewById(R.id.allow_print)).setOn(true);
        // Switching allow_print on before agreeing must store RightsCode "3".
        decide(detail, "With printing", R.id.btn_agree);
        assertEquals("3", process("5003").getAsJsonObject("variables").get("RightsCode").getAsString());
    }

    @Test
    public void printOutDetailWithoutAReadPeriodOpens() throws Exception {
        // Copies 5003 into a print-out process 5009 with task 7009 and no read period. It is added
        // to the live process list before the type-2 list loads.
        JsonObject printOut = process("5003").deepCopy();
        printOut.addProperty("id", "5009");
        printOut.addProperty("processDefinitionId", "printOutsend:1:3");
        printOut.addProperty("taskId", "7009");
        printOut.getAsJsonObject("variables").remove("ReadBeginTime");
        printOut.getAsJsonObject("variables").remove("ReadEndTime");
        DlpServer.data().getAsJsonObject("workflow").getAsJsonArray("processes").add(printOut);
        DecodeDetailActivity detail = openDetail(pendingList(2, 1), 0);
        StandInServer.until(() -> detail.findViewById(R.id.read_day) != null);
        // A missing read period shows as "0" days.
        assertEquals("0", ((TextView) detail.findViewById(R.id.read_day)).getText().toString());
    }

    @Test
    public void approvedFileDownloadsIntoTheZoneFromItsDetail() throws Exception {
        // The home screen is built first so that its file tab can count the downloads made later.
        AloneApprovalActivity home = Robolectric.buildActivity(AloneApprovalActivity.class).setup().get();
        AloneLogsActivity logs = Robolectric.buildActivity(AloneLogsActivity.class,
                new Intent().putExtra("approvalType", 0)).setup().get();
        ListView listView = logs.findViewById(R.id.listView);
        // The history holds one decided task, 5000, whose file is notes.txt.
        StandInServer.until(() -> listView.getAdapter().getCount() == 1);
        shadowOf(listView).performItemClick(0);
        DecodeDetailActivity detail = Robolectric.buildActivity(DecodeDetailActivity.class,
                shadowOf(logs).getNextStartedActivity()).setup().get();
        // The right title button on the detail starts the download; success is seen as one entry
        // in the finished list.
        detail.findViewById(R.id.text_right).performClick();
        StandInServer.until(() -> PlatformApp.getInstance().getFinishedList().size() == 1);
        // The file is stored under the platform data directory, in a folder named after the
        // process id.
        File file = new File(AppSession.platformDataDir + "/5000/notes.txt");
        assertEquals("Notes for the home reading: chapter 3", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Tab 2 is the downloaded-files tab; its count reads "(1)".
        home.selectTab(2);
        StandInServer.until(() -> "(1)".equals(((TextView) home.findViewById(R.id.file_count)).getText().toString()));
        assertEquals("(1)", ((TextView) home.findViewById(R.id.file_count)).getText().toString());
        ListView files = home.findViewById(R.id.lv_file);
        assertTrue(files.isShown());
        assertEquals(1, files.getAdapter().getCount());

        // a pending task's file: its bean names the applicant under starterName
        JsonObject pending = process("5001");
        // Gives pending process 5001 a file (FtpID and SavePath) so its detail can download one
        // too.
        pending.getAsJsonObject("variables").addProperty("FtpID", "1");
        pending.getAsJsonObject("variables").addProperty("SavePath", "/wf/5001");
        pending.addProperty("content", "Report draft");
        DecodeDetailActivity task = openDetail(pendingList(1, 2), 0);
        task.findViewById(R.id.text_right).performClick();
        StandInServer.until(() -> PlatformApp.getInstance().getFinishedList().size() == 2);
        StandInServer.until(() -> "(2)".equals(((TextView) home.findViewById(R.id.file_count)).getText().toString()));
        // Both downloaded rows must show process 5001's startUserName as the applicant.
        for (int i = 0; i < 2; i++) {
            assertEquals(process("5001").get("startUserName").getAsString(), ((TextView) files.getAdapter()
                    .getView(i, null, files).findViewById(R.id.apply_user_name)).getText().toString());
        }
    }

    @Test
    public void denseAgreeStoresTheChosenLevel() throws Exception {
        // secretDegree is set to 4 before the detail opens; level 3 is then picked and must be
        // stored as DstLevel "3".
        AppSession.secretDegree = 4;
        DecodeDetailActivity detail = openDetail(pendingList(6, 1), 0);
        detail.findViewById(R.id.lay_ctrl).performClick();
        StandInServer.until(() -> detail.findViewById(R.id.rlay_level_3) != null);
        detail.findViewById(R.id.rlay_level_3).performClick();
        decide(detail, "Keep it secret", R.id.btn_agree);
        assertEquals("3", process("5005").getAsJsonObject("variables").get("DstLevel").getAsString());
    }
}
