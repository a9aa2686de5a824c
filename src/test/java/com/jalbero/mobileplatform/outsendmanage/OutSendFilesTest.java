/*
 * Checks the out-sent file list, its filter screen and the base tab of a file's detail screen
 * against a local DlpServer, started for each test on a fresh copy of its data. setUp waits until
 * the list holds the two seeded files. Tests then drive the screens by clicks and hand results
 * back with receiveResult when one screen starts another. They read the server's stored rows to
 * see what was saved.
 */
package com.jalbero.mobileplatform.outsendmanage;

import static com.jalbero.mobileplatform.outsendmanage.OutSendSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalbero.DlpMobileplatform.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DlpServer;

/** Out-sent file list, its filter and a file's base settings, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OutSendFilesTest {
    private OutSendManageActivity manage;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        startServer();
        manage = open(OutSendManageActivity.class, new Intent());
        list = (ListView) manage.findViewById(R.id.listView);
        rows(list, 2);
    }

    @After
    public void tearDown() {
        DlpServer.stop();
    }

    @Test
    public void listsTheStoredFiles() {
        assertEquals("design-spec.docx", text(row(list, 0), R.id.file_name));
        assertEquals("bob", text(row(list, 1), R.id.apply_user_name));
        assertEquals("Sales", text(row(list, 1), R.id.apply_dep));
    }

    @Test
    public void filtersByNameThroughTheFilterScreen() throws Exception {
        manage.findViewById(R.id.text_right).performClick();
        Intent started = next(manage);
        OutSendFileFilterActivity filter = open(OutSendFileFilterActivity.class, started);
        ((EditText) filter.findViewById(R.id.edit_name)).setText("price");
        filter.findViewById(R.id.btn_submit).performClick();
        assertTrue(filter.isFinishing());
        // The filter's result is delivered by hand; the list then reloads to the one file whose
        // name matches.
        shadowOf(manage).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        rows(list, 1);
        assertEquals("price-list.xlsx", text(row(list, 0), R.id.file_name));
    }

    @Test
    public void filterRefusesMoreThanFifteenDays() {
        // The end is 15 days after the start; the screen refuses it, stays open and shows the
        // data15 toast.
        Intent intent = new Intent().putExtra("startTime", "2026-12-01").putExtra("endTime", "2026-12-16");
        OutSendFileFilterActivity filter = open(OutSendFileFilterActivity.class, intent);
        filter.findViewById(R.id.btn_submit).performClick();
        assertFalse(filter.isFinishing());
        assertEquals(string(R.string.data15), toast());
    }

    @Test
    public void savesChangedSettingsOfAFile() throws Exception {
        row(list, 0).findViewById(R.id.layout_filemain).performClick();
        OutSendFileDetailActivity detail = open(OutSendFileDetailActivity.class, next(manage));
        // The detail fields exist only after the file's settings have loaded.
        until(() -> detail.findViewById(R.id.txtopentimes) != null);
        assertEquals("OF-0001", text(detail.getWindow().getDecorView(), R.id.txtuuid));
        assertEquals(View.GONE, detail.findViewById(R.id.text_right).getVisibility()); // the base tab has no edit action
        ((EditText) detail.findViewById(R.id.txtopentimes)).setText("25");
        // Clicking use_allow_print is expected to make the server store openRights as "[1]".
        detail.findViewById(R.id.use_allow_print).performClick();
        detail.findViewById(R.id.btn_ok).performClick();
        confirm();
        // The stored value is polled rather than asserted once, because the save reply arrives
        // asynchronously.
        until(() -> stored("outFiles", "1").get("openTimes").getAsInt() == 25);
        assertEquals("[1]", stored("outFiles", "1").get("openRights").getAsString());
        // The success toast follows the reply, so it is waited for too.
        until(() -> string(R.string.actionSuc).equals(toast()));
    }

    @Test
    public void refusesOpenTimesOver65535() throws Exception {
        row(list, 0).findViewById(R.id.layout_filemain).performClick();
        OutSendFileDetailActivity detail = open(OutSendFileDetailActivity.class, next(manage));
        until(() -> detail.findViewById(R.id.txtopentimes) != null);
        ((EditText) detail.findViewById(R.id.txtopentimes)).setText("70000");
        detail.findViewById(R.id.btn_ok).performClick();
        assertEquals(string(R.string.opentimes_limit_65535), toast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
