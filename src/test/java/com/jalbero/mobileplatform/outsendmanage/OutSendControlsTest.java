/*
 * Exercises the machine-code and trusted-software tabs of one out-sent file's detail screen
 * against a local DlpServer. setUp opens the manage screen, waits for its two file rows and opens
 * the detail screen of the first file. Each test then works a list or an edit screen, presses the
 * dialog's confirm button, waits on the main looper for the reply and checks the rows the server
 * stored. The server is started for each test on a fresh copy of its data and stopped in tearDown,
 * so changes never carry over between tests.
 */
package com.jalbero.mobileplatform.outsendmanage;

import static com.jalbero.mobileplatform.outsendmanage.OutSendSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

import app.outsend.MachineCodeAdapter;
import app.outsend.SoftwareListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DlpServer;

/** Machine codes and trusted software of an out-sent file: listed, added, edited and deleted on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OutSendControlsTest {
    private OutSendManageActivity manage;
    private OutSendFileDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        startServer();
        manage = open(OutSendManageActivity.class, new Intent());
        ListView files = (ListView) manage.findViewById(R.id.listView);
        rows(files, 2);
        // Clicking the row's inner layout starts the detail screen; next picks up that intent so
        // the detail screen is built with the same extras.
        row(files, 0).findViewById(R.id.layout_filemain).performClick();
        detail = open(OutSendFileDetailActivity.class, next(manage));
    }

    @After
    public void tearDown() {
        DlpServer.stop();
    }

    /** The list of the detail page whose adapter is of that kind, once it holds count rows. */
    private ListView page(Class<?> adapter, int count) throws Exception {
        // A one-element array lets the lambda hand the found list back, since captured locals must
        // be effectively final.
        final ListView[] found = new ListView[1];
        // The detail screen's lists appear only after its data loads, so the search is repeated on
        // every looper pass.
        until(() -> (found[0] = list(detail.getWindow().getDecorView(), adapter)) != null);
        rows(found[0], count);
        return found[0];
    }

    /**
     * Depth-first search of the view tree that returns the first ListView, in child order, whose
     * adapter is of the given class, or null.
     */
    private static ListView list(View v, Class<?> adapter) {
        if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter())) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i), adapter);
                if (l != null) return l;
            }
        }
        return null;
    }

    private MachineCodeModifyActivity machineCodeScreen(Intent intent, String user, String code) {
        MachineCodeModifyActivity screen = open(MachineCodeModifyActivity.class, intent);
        ((EditText) screen.findViewById(R.id.edit_username)).setText(user);
        ((EditText) screen.findViewById(R.id.edit_machinecode)).setText(code);
        // The screen is returned unconfirmed; the caller presses confirm and then waits for it to
        // finish.
        screen.findViewById(R.id.btn_modify).performClick();
        return screen;
    }

    @Test
    public void listsAndDeletesAMachineCode() throws Exception {
        ListView codes = page(MachineCodeAdapter.class, 2);
        assertEquals("AB12CD34", text(row(codes, 0), R.id.apply_machine_code));
        // Deleting row 0 must remove the stored entry with id 1, leaving one of the two.
        row(codes, 0).findViewById(R.id.btnDel).performClick();
        confirm();
        rows(codes, 1);
        assertEquals(1, store("machineCodes").size());
        assertNull(stored("machineCodes", "1"));
    }

    @Test
    public void addsAMachineCode() throws Exception {
        // After switchTab(1), the add button starts the machine-code modify screen.
        detail.switchTab(1);
        detail.findViewById(R.id.btn_add).performClick();
        MachineCodeModifyActivity add = machineCodeScreen(next(detail), "partner-c", "ZZ99YY88");
        confirm();
        until(add::isFinishing);
        // The new entry gets id 3, after the two seeded ones, and carries the uuid of the file
        // opened in setUp.
        assertEquals("ZZ99YY88", stored("machineCodes", "3").get("szMachine").getAsString());
        assertEquals("OF-0001", stored("machineCodes", "3").get("uuid").getAsString());
    }

    @Test
    public void editsAMachineCodeFromTheList() throws Exception {
        ListView codes = page(MachineCodeAdapter.class, 2);
        row(codes, 1).findViewById(R.id.layout_filemain).performClick();
        MachineCodeModifyActivity edit = machineCodeScreen(next(detail), "partner-b", "QQ11WW22");
        confirm();
        until(edit::isFinishing);
        assertEquals("QQ11WW22", stored("machineCodes", "2").get("szMachine").getAsString());
        // An edit rewrites id 2 in place, so the count stays at two.
        assertEquals(2, store("machineCodes").size());
    }

    @Test
    public void refusesAnEmptyMachineCode() {
        // Builds the modify screen's intent by hand, with Mode and Uuid extras, without going
        // through the list.
        Intent intent = new Intent(detail, MachineCodeModifyActivity.class).putExtra("Mode", 1).putExtra("Uuid", "OF-0001");
        MachineCodeModifyActivity add = machineCodeScreen(intent, "partner-c", " ");
        // A code of one space counts as empty: the screen shows the toast, opens no confirm dialog
        // and stays open.
        assertEquals(string(R.string.msg_machinecode_empty), toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editsTrustedSoftwareFromTheList() throws Exception {
        ListView software = page(SoftwareListAdapter.class, 1);
        row(software, 0).findViewById(R.id.layout_filemain).performClick();
        SoftWareModifyActivity edit = open(SoftWareModifyActivity.class, next(detail));
        assertEquals("WINWORD.EXE", text(edit.getWindow().getDecorView(), R.id.edit_softwarename));
        ((EditText) edit.findViewById(R.id.edit_softwarename)).setText("EXCEL.EXE");
        edit.findViewById(R.id.btn_modify).performClick();
        confirm();
        until(edit::isFinishing);
        assertEquals("EXCEL.EXE", stored("trustSoftware", "1").get("szSoftName").getAsString());
    }

    @Test
    public void addsAndBatchDeletesTrustedSoftware() throws Exception {
        // The software list is captured before switching tabs, so the same ListView can be watched
        // for the new row.
        ListView software = page(SoftwareListAdapter.class, 1);
        detail.switchTab(2);
        detail.findViewById(R.id.btn_add).performClick();
        Intent started = next(detail);
        SoftWareModifyActivity add = open(SoftWareModifyActivity.class, started);
        ((EditText) add.findViewById(R.id.edit_softFingerprint)).setText("0123456789abcdef0123456789abcdef");
        add.findViewById(R.id.use_softFingerprint).performClick();
        ((TextView) add.findViewById(R.id.hint_content)).setText("Checked build");
        add.findViewById(R.id.btn_modify).performClick();
        confirm();
        until(add::isFinishing);
        // Robolectric does not pass the finished screen's result back on its own, so it is handed
        // to the detail screen here before waiting for the second row.
        shadowOf(detail).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        rows(software, 2);
        assertEquals("0123456789abcdef0123456789abcdef", stored("trustSoftware", "2").get("szSoftMD5").getAsString());

        // text_right opens a popup menu; cb_all selects every row and tv_first starts the deletion
        // that the confirm dialog completes.
        detail.findViewById(R.id.text_right).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.cb_all).performClick();
        menu.findViewById(R.id.tv_first).performClick();
        confirm();
        // Passes only once the server's table is empty.
        until(() -> store("trustSoftware").size() == 0);
    }
}
