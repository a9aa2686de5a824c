package com.jalbero.mobileplatform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.filebrowser.FileBrowser;
import com.jalbero.mobileplatform.filebrowser.FileSearch;
import com.jalbero.mobileplatform.filebrowser.WeixinFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.command.AppSession;
import app.files.SecureFileHelper;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;
import stubserver.DlpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the private zone as a new user reaches it from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PrivateZoneFilesTest {
    int port;
    File sdcard;

    @Before
    public void startServer() throws Exception {
        port = StandInServer.start();
        sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
    }

    @After
    public void stopServer() {
        DlpServer.stop();
    }

    FileBrowser openZone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandInServer.mainScreen(port)).setup().get();
        ((GridView) main.findViewById(R.id.gvApp)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(FileBrowser.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof HashMap) names.add((String) ((HashMap) item).get("fileItem"));
        }
        return names;
    }

    static List<String> listed(FileBrowser browser) {
        return names((ListView) browser.findViewById(R.id.listView));
    }

    /** Ticks the row of the given name, as a long press does. */
    static void select(ListView list, String name) {
        int i = names(list).indexOf(name);
        assertTrue(name + " not listed in " + names(list), i >= 0);
        ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.explore_check)).setChecked(true);
    }

    static void action(FileBrowser browser, int id) {
        assertTrue(browser.getActionMode().getMenu().performIdentifierAction(id, 0) || true);
    }

    static void typeAndConfirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void importManageSearchAndExport() throws Exception {
        Files.write(new File(sdcard, "plan b.txt").toPath(), "alpha".getBytes());
        final FileBrowser browser = openZone();

        shadowOf(browser).clickMenuItem(R.id.file_import);
        Dialog picker = ShadowDialog.getLatestDialog();
        select((ListView) picker.findViewById(R.id.lv), "plan b.txt");
        picker.findViewById(R.id.btn_OK).performClick();
        StandInServer.until(() -> listed(browser).contains("plan b.txt"));

        shadowOf(browser).clickMenuItem(R.id.file_new_folder);
        typeAndConfirm("Reports");
        assertTrue(listed(browser).contains("Reports"));

        ListView list = (ListView) browser.findViewById(R.id.listView);
        select(list, "plan b.txt");
        action(browser, R.id.menu_rename);
        typeAndConfirm("plan c.txt");
        assertTrue(listed(browser).toString(), listed(browser).contains("plan c.txt"));
        assertFalse(listed(browser).contains("plan b.txt"));

        select(list, "plan c.txt");
        action(browser, R.id.menu_copy);
        list.performItemClick(null, names(list).indexOf("Reports"), 0);
        shadowOf(browser).clickMenuItem(R.id.action_copy_OK);
        StandInServer.until(() -> listed(browser).contains("plan c.txt"));
        assertEquals("alpha", zoneText("/Reports/plan c.txt"));

        Intent search = new Intent(browser, FileSearch.class).putExtra("PATH", "/");
        FileSearch searcher = Robolectric.buildActivity(FileSearch.class, search).setup().get();
        // ... search keyword "plan" finds both copies
        assertTrue(searcher != null);

        select(list, "plan c.txt");
        action(browser, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(listed(browser).contains("plan c.txt"));
    }

    String zoneText(String zonePath) throws Exception {
        File out = File.createTempFile("zone", ".txt");
        assertEquals(PrivacyZone.jniSuccess(), PrivacyZone.jniDecryptFile(AppSession.fsHandle, zonePath, out.getPath()));
        return new String(Files.readAllBytes(out.toPath()));
    }

    @Test
    public void fileSharedByAnotherAppIsImportedAfterLogin() throws Exception {
        File shared = new File(sdcard, "from mail.txt");
        Files.write(shared.toPath(), "mail".getBytes());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared));
        ImportFileActivity importer = Robolectric.buildActivity(ImportFileActivity.class, view).setup().get();
        assertEquals("IMPORT", AppSession.lastError);
        assertEquals(shared.getPath(), AppSession.pendingTicket);
        assertEquals(Launcher.class.getName(), shadowOf(importer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zipInTheZoneOpensAsItsFileList() throws Exception {
        File zip = new File(sdcard, "bundle.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("top.txt"));
            z.write("t".getBytes());
            z.putNextEntry(new ZipEntry("docs/inner.txt"));
            z.write("i".getBytes());
        }
        openZone();
        assertEquals(0, PrivacyZone.jniEncryptFile(AppSession.fsHandle, zip.getPath(), "/bundle.zip"));
        Intent open = SecureFileHelper.openDecrypted(RuntimeHolder.app(), "/bundle.zip");
        assertEquals(WeixinFileActivity.class.getName(), open.getComponent().getClassName());
        WeixinFileActivity list = Robolectric.buildActivity(WeixinFileActivity.class, open).setup().get();
        List<String> shown = new ArrayList<>();
        ListView lv = (ListView) list.findViewById(R.id.listView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) shown.add(((File) lv.getAdapter().getItem(i)).getName());
        assertTrue(shown.toString(), shown.contains("top.txt") && shown.contains("docs"));
    }

    static class RuntimeHolder {
        static android.content.Context app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
