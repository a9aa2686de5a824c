/*
 * Runs the SDK demo activity inside a logged-in app. A created MPService's binder is registered so
 * that the demo's bind reaches it, and a small document is placed in external storage. The demo's
 * private user and fileSystem fields are read by reflection once its connection is done. A button
 * click must then write the expected content into the private zone. With the session's zone key
 * swapped, the demo gets a FileSystem that is not valid and its click writes nothing.
 */
package com.jalbero.mobileplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.sdk.FileSystem;
import com.jalbero.mobileplatform.sdk.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.command.AppSession;

import stubserver.DlpServer;

/** The SDK demo, run while the app is logged in, reaches the user and writes into the zone. */
@RunWith(RobolectricTestRunner.class)
public class SdkDemoTest {
    @After
    public void tearDown() {
        DlpServer.stop();
    }

    @Test
    public void demoReadsTheUserAndWritesIntoTheZone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.mainScreen(StandInServer.start());
        // Robolectric does not start services on bindService, so any bind aimed at the MPService
        // component is handed the binder of a service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MPService.class),
                Robolectric.buildService(MPService.class).create().get().onBind(new Intent("com.jalbero.mobileplatform.MPService.BIND_ACTION")));
        // The source document must exist before the demo starts, and writing it needs its parent
        // directory, which is created first.
        File source = new File(Environment.getExternalStorageDirectory(), "UCDownloads/aaa.doc");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "doc".getBytes());

        com.jalbero.mobileplatform.sdk.MainActivity demo =
                Robolectric.buildActivity(com.jalbero.mobileplatform.sdk.MainActivity.class).setup().get();
        // The binding answers asynchronously, so the looper is pumped until the demo has its
        // fileSystem. The user field is read only after this wait.
        StandInServer.until(() -> ReflectionHelpers.getField(demo, "fileSystem") != null);
        assertEquals("alice", ((User) ReflectionHelpers.getField(demo, "user")).getUserName());
        assertTrue(((FileSystem) ReflectionHelpers.getField(demo, "fileSystem")).isValid());

        demo.findViewById(R.id.button).performClick();
        StringBuilder written = new StringBuilder();
        // Expected zone content: the nine-character string repeated 15 times, 135 characters,
        // compared with the bytes read from ddd.doc in the zone.
        for (int i = 0; i < 15; i++) written.append("HeeeeeHH!");
        assertEquals(written.toString(), new String(Files.readAllBytes(PrivateZoneFilesTest.inZone("/ddd.doc").toPath())));

        // A key that is not the zone's (MPService hands out the session's) opens nothing, and the demo cannot write.
        String zoneKey = AppSession.fsPassword;
        // The key is swapped before the second demo is built, so its bind receives the wrong key.
        // The saved key goes back in the finally block.
        AppSession.fsPassword = "not-the-zone-key";
        try {
            com.jalbero.mobileplatform.sdk.MainActivity refused =
                    Robolectric.buildActivity(com.jalbero.mobileplatform.sdk.MainActivity.class).setup().get();
            StandInServer.until(() -> ReflectionHelpers.getField(refused, "fileSystem") != null);
            assertFalse(((FileSystem) ReflectionHelpers.getField(refused, "fileSystem")).isValid());
            // The file the first demo wrote is deleted first, and the delete must succeed, so its
            // absence afterwards shows that the refused demo wrote nothing.
            assertTrue(PrivateZoneFilesTest.inZone("/ddd.doc").delete());
            refused.findViewById(R.id.button).performClick();
            assertFalse(PrivateZoneFilesTest.inZone("/ddd.doc").exists());
        } finally {
            // Restored even when an assertion fails, because AppSession fields are static and can
            // carry into later tests.
            AppSession.fsPassword = zoneKey;
        }
    }
}
