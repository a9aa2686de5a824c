/*
 * Tests entrusting approvals to another user with Robolectric against a local DlpServer. addScreen
 * fills the add form by injecting chooser results, and tabList and listOf find a tab's list inside
 * EntrustApprovalActivity. trustees() reads the server's trustee array to confirm each save or
 * delete. The static PlatformApp.userName is switched to view the same data as each account.
 */
package com.jalbero.mobileplatform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.EntrustAddActivity;
import com.jalbero.mobileplatform.aloneApproval.EntrustApprovalActivity;
import com.jalbero.mobileplatform.aloneApproval.EntrustChooseActivity;
import com.jalbero.mobileplatform.aloneApproval.common.ShareSubBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.command.AppSession;
import app.model.UserTrustee;
import outsend.ui.EntrustApprovalListFragment;
import outsend.ui.MyApprovalListFragment;
import stubserver.DlpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alice entrusts file decryption approvals to bob (李波) on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EntrustFlowTest {
    /**
     * One format serves both the form fields and the server records, so the strings typed and
     * stored match exactly.
     */
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Port returned by StandInServer.start() for this test.
     */
    int port;

    @Before
    public void startServer() throws Exception {
        AppSession.serverIp = "127.0.0.1";
        AppSession.serverPort = port = StandInServer.start();
        StandInServer.mainScreen(port); // the workflow calls carry her account
    }

    @After
    public void stopServer() {
        DlpServer.stop();
    }

    /**
     * Number of trustee records the server currently holds.
     */
    static int trustees() {
        return DlpServer.data().getAsJsonObject("workflow").getAsJsonArray("trustees").size();
    }

    /** The add screen with bob and the decryption flow chosen, from begin to end (ms from now). */
    static EntrustAddActivity addScreen(long begin, long end) {
        EntrustAddActivity add = Robolectric.buildActivity(EntrustAddActivity.class).setup().get();
        ArrayList<ShareSubBean> users = new ArrayList<>();
        users.add(new ShareSubBean(1002, 2, 1002, "\u674e\u6ce2", "L", 1));
        ArrayList<ShareSubBean> flows = new ArrayList<>();
        flows.add(new ShareSubBean(11, 1, "fileDecrypt:1:1", "fileDecrypt", "File decryption", "F", 4));
        add.findViewById(R.id.layout_entrustUser).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ChooseType", "EntrustUsers").putParcelableArrayListExtra("EntrustData", users));
        add.findViewById(R.id.layout_entrustProcess).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ChooseType", "EntrustProcess").putParcelableArrayListExtra("EntrustData", flows));
        long now = System.currentTimeMillis();
        ((EditText) add.findViewById(R.id.tv_entrustBtime)).setText(TIME.format(new Date(now + begin)));
        ((EditText) add.findViewById(R.id.tv_entrustEtime)).setText(TIME.format(new Date(now + end)));
        return add;
    }

    /**
     * Waits until the tab's fragment has a view and its list holds rows items, then returns that
     * list.
     */
    static ListView listOf(EntrustApprovalActivity screen, Class<? extends Fragment> tab, int rows) throws Exception {
        StandInServer.until(() -> tabList(screen, tab) != null && tabList(screen, tab).getAdapter().getCount() == rows);
        assertEquals(rows, tabList(screen, tab).getAdapter().getCount());
        return tabList(screen, tab);
    }

    /**
     * Returns the list of the first fragment of the given class that has a view; returns null
     * before any such fragment is laid out.
     */
    static ListView tabList(EntrustApprovalActivity screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.listView);
        }
        return null;
    }

    @Test
    public void chooserFindsColleagueByPinyin() throws Exception {
        EntrustChooseActivity choose = Robolectric.buildActivity(EntrustChooseActivity.class,
                new Intent().putExtra("ChooseType", "EntrustUsers")).setup().get();
        ListView found = choose.findViewById(R.id.lv_search);
        // Text is typed inside the wait, so the search runs again on every check, including after
        // the user list has loaded.
        StandInServer.until(() -> {
            ((EditText) choose.findViewById(R.id.edittext)).setText("lib");
            return found.getAdapter().getCount() == 1;
        });
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        choose.findViewById(R.id.btn_sure).performClick();
        // The chooser returns the picked user, id 1002, under EntrustData.
        ArrayList<ShareSubBean> chosen = shadowOf(choose).getResultIntent().getParcelableArrayListExtra("EntrustData");
        assertEquals("\u674e\u6ce2", chosen.get(0).getName());
        assertEquals(1002, chosen.get(0).getId());
    }

    @Test
    public void entrustShowsForBothUsersUntilDeleted() throws Exception {
        // Starts a minute ago and ends a day from now, so the entrustment is active at once.
        EntrustAddActivity add = addScreen(-60000, 86400000);
        add.findViewById(R.id.btn_sure).performClick();
        StandInServer.until(add::isFinishing);
        assertEquals(1, trustees());

        EntrustApprovalActivity mine = Robolectric.buildActivity(EntrustApprovalActivity.class).setup().get();
        ListView myList = listOf(mine, MyApprovalListFragment.class, 1);
        assertEquals("\u674e\u6ce2", ((TextView) myList.getAdapter().getView(0, null, myList)
                .findViewById(R.id.tv_entrustUser)).getText().toString());

        // Viewed as the trustee with OPEN_TYPE "1", the record appears in the entrusted tab, and
        // the 2 pending decryption tasks appear in the trustee's own list.
        PlatformApp.userName = "bob";
        EntrustApprovalActivity bobs = Robolectric.buildActivity(EntrustApprovalActivity.class,
                new Intent().putExtra("OPEN_TYPE", "1")).setup().get();
        listOf(bobs, EntrustApprovalListFragment.class, 1);
        AloneApprovalFlowTest.pendingList(1, 2);

        PlatformApp.userName = "alice";
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            // Edit actions must be shown before a row tap opens the popup; tv_first deletes after
            // the confirm dialog.
            if (f instanceof MyApprovalListFragment) ((MyApprovalListFragment) f).showEditActions();
        }
        shadowOf(myList).performItemClick(0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_first).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(clickText(confirm.getWindow().getDecorView(), mine.getString(R.string.sure)));
        StandInServer.until(() -> trustees() == 0);
        assertEquals(0, trustees());
        listOf(mine, MyApprovalListFragment.class, 0);
    }

    @Test
    public void colleagueIsPromptedAfterLoggingIn() throws Exception {
        JsonObject trustee = new JsonObject();
        long now = System.currentTimeMillis();
        // Adds a trustee record straight to the server with read false; logging in as the trustee
        // must show the prompt.
        for (String[] kv : new String[][]{{"id", "9100"}, {"principalId", "alice"}, {"trusteeId", "bob"},
                {"sfProcess", "fileDecrypt:1:1"}, {"beginTime", TIME.format(new Date(now - 60000))},
                {"endTime", TIME.format(new Date(now + 86400000))}}) {
            trustee.addProperty(kv[0], kv[1]);
        }
        trustee.addProperty("read", false);
        DlpServer.data().getAsJsonObject("workflow").getAsJsonArray("trustees").add(trustee);
        DlpServer.user("bob").addProperty("enabled", true);

        LoginActivity login = StandInServer.loginAs("bob", "bob123");
        // Login's next started activity is answered with RESULT_OK; MainActivity is then built
        // from the intent login starts after that.
        shadowOf(login).receiveResult(StandInServer.nextStarted(login), Activity.RESULT_OK, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The prompt text is the hasEntrusted string formatted with a count of 1.
        String prompt = String.format(main.getString(R.string.hasEntrusted), 1);
        ArrayList<View> found = new ArrayList<>();
        StandInServer.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null) d.getWindow().getDecorView().findViewsWithText(found, prompt, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        assertFalse(found.isEmpty());
        // "See details" must open the entrusted list (OPEN_TYPE "1") and make the server mark the
        // record as read.
        StandInServer.click(ShadowDialog.getLatestDialog(), main.getString(R.string.seeDetails));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(EntrustApprovalActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("OPEN_TYPE"));
        StandInServer.until(() -> trustee.get("read").getAsBoolean());
        assertTrue(trustee.get("read").getAsBoolean());
    }

    @Test
    public void endBeforeBeginIsRefused() throws Exception {
        // Begins in 2 hours and ends in 1 hour. Idling the main looper runs the press, which must
        // leave the screen open and save nothing.
        EntrustAddActivity add = addScreen(7200000, 3600000);
        add.findViewById(R.id.btn_sure).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        assertEquals(0, trustees());
    }

    @Test
    public void failedUpdateIsSentAgainOnTheNextPress() throws Exception {
        long now = System.currentTimeMillis();
        String begin = TIME.format(new Date(now + 3600000)), end = TIME.format(new Date(now + 86400000));
        UserTrustee record = new UserTrustee("9200", "alice", "bob", begin, end, "fileDecrypt:1:1", "\u674e\u6ce2", "File decryption");
        EntrustAddActivity edit = Robolectric.buildActivity(EntrustAddActivity.class,
                new Intent().putExtra("entrustData", record)).setup().get();
        String later = TIME.format(new Date(now + 2 * 86400000));
        ((EditText) edit.findViewById(R.id.tv_entrustEtime)).setText(later);
        // The first save fails with one toast and the screen stays open.
        edit.findViewById(R.id.btn_sure).performClick(); // the server has no record 9200 yet
        StandInServer.until(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(edit.isFinishing());

        // Once the server holds record 9200, pressing again must store the new end time, two days
        // ahead.
        JsonObject stored = new JsonObject();
        for (String[] kv : new String[][]{{"id", "9200"}, {"principalId", "alice"}, {"trusteeId", "bob"},
                {"sfProcess", "fileDecrypt:1:1"}, {"beginTime", begin}, {"endTime", end}}) {
            stored.addProperty(kv[0], kv[1]);
        }
        DlpServer.data().getAsJsonObject("workflow").getAsJsonArray("trustees").add(stored);
        edit.findViewById(R.id.btn_sure).performClick();
        StandInServer.until(() -> later.equals(stored.get("endTime").getAsString()));
        assertEquals(later, stored.get("endTime").getAsString());
    }

    /**
     * Depth-first search for a visible TextView whose text is exactly text; it clicks the first
     * match and returns performClick's result. Returns false when nothing matches.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
