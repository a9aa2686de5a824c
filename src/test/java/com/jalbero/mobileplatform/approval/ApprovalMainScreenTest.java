package com.jalbero.mobileplatform.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.command.AppSession;
import stubserver.DlpServer;

/** The approval centre opened on a running app: its tabs and the pending count the server reports. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalMainScreenTest {
    @Before
    public void setUp() throws Exception {
        File data = File.createTempFile("dlp", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/data/dlp.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        int port = DlpServer.freePort();
        DlpServer.start(port, data);
        AppSession.serverIp = "127.0.0.1";
        AppSession.serverPort = port;
        AppSession.userName = "alice";
        AppSession.password = "alice123";
    }

    @After
    public void tearDown() {
        DlpServer.stop();
        PlatformApp.useLocalDownload = true;
    }

    @Test
    public void showsTabsAndPendingCount() throws Exception {
        PlatformApp app = (PlatformApp) RuntimeEnvironment.getApplication();
        ApprovalMainActivity main = Robolectric.buildActivity(ApprovalMainActivity.class).setup().get();
        assertEquals("My approvals", ((TextView) main.findViewById(R.id.tv_my_approval)).getText().toString());
        assertEquals("Approval log", ((TextView) main.findViewById(R.id.tv_log)).getText().toString());
        assertEquals("Downloads", ((TextView) main.findViewById(R.id.tv_file)).getText().toString());
        assertFalse(PlatformApp.useLocalDownload); // the menu now leads here
        Intent badge = null;
        for (int i = 0; i < 500 && badge == null; i++) {
            ApprovalKindsTest.waitUntil(() -> true);
            badge = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        assertEquals(10, badge.getIntExtra("badgeCount", -1));
        assertEquals(2, app.getUserInfo().getDecryptionCount());
    }
}
