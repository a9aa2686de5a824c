/*
 * Opens the access log of the first out-sent file from its track button, then checks the log rows
 * and one record's detail screen against a local DlpServer started for each test on a fresh copy
 * of its data. setUp waits for the two file rows and then for the two log rows before any test
 * runs.
 */
package com.jalbero.mobileplatform.outsendmanage;

import static com.jalbero.mobileplatform.outsendmanage.OutSendSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalbero.DlpMobileplatform.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DlpServer;

/** The access log of an out-sent file and one record of it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OutSendRecordsTest {
    private OutSendRecordManageActivity log;
    private ListView records;

    @Before
    public void setUp() throws Exception {
        startServer();
        OutSendManageActivity manage = open(OutSendManageActivity.class, new Intent());
        ListView files = (ListView) manage.findViewById(R.id.listView);
        rows(files, 2);
        // The btnTrack button on the file row, not the row itself, starts the log screen.
        row(files, 0).findViewById(R.id.btnTrack).performClick();
        log = open(OutSendRecordManageActivity.class, next(manage));
        records = (ListView) log.findViewById(R.id.listView);
        rows(records, 2);
    }

    @After
    public void tearDown() {
        DlpServer.stop();
    }

    @Test
    public void listsTheAccessLogOfTheFile() {
        View first = row(records, 0);
        assertEquals("design-spec.docx", text(first, R.id.file_name));
        assertEquals("alice", text(first, R.id.apply_user_name));
        assertEquals("2026-12-02 10:15:00", text(first, R.id.apply_date));
    }

    @Test
    public void showsOneRecord() throws Exception {
        // performItemClick fires the list's item listener for position 1; a click on the detached
        // view that row returns would not reach it.
        records.performItemClick(row(records, 1), 1, 1);
        OutSendRecordAboutActivity about = open(OutSendRecordAboutActivity.class, next(log));
        View root = about.getWindow().getDecorView();
        assertEquals("10.0.0.9", text(root, R.id.tvOpenMIp));
        assertEquals("Lyon", text(root, R.id.tvRequestAddr));
        assertEquals("UNKNOWN-PC", text(root, R.id.tv_hostname));
        assertEquals("66:77:88:99:AA:BB", text(root, R.id.tv_mac));
        assertEquals("OF-0001", text(root, R.id.tv_uuid));
        // The check result is compared with the SpecComputer resource string rather than a
        // literal.
        assertEquals(string(R.string.SpecComputer), text(root, R.id.tv_checkresult));
    }
}
