/*
 * Robolectric tests that drive the private zone's file manager the way a user does, checking both
 * the visible lists and the encoded files on disk. Each test gets a fresh server from startServer,
 * reaches a logged-in screen through StandInServer.mainScreen (directly or through openZone), and
 * then works the screens by clicking menu items, ticking rows, answering dialogs and turning each
 * started intent into the next activity. List contents are read from adapter HashMap rows under
 * "fileItem", and inZone maps a zone path to its stored file so disk checks hit the real data.
 * Background work is awaited with StandInServer.until polling instead of a single check.
 */
package com.jalbero.mobileplatform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;
import com.jalbero.mobileplatform.aloneApproval.tbs.FileDisplayActivity;
import com.jalbero.mobileplatform.filebrowser.DownloadService;
import com.jalbero.mobileplatform.filebrowser.FileBrowser;
import com.jalbero.mobileplatform.filebrowser.FileSearch;
import com.jalbero.mobileplatform.filebrowser.FileSelectDialog;
import com.jalbero.mobileplatform.filebrowser.WeixinFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.command.AppSession;
import stubserver.DlpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The private zone as a new user reaches it from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PrivateZoneFilesTest {
    /**
     * Port that StandInServer.start returns; it builds the main-screen intents and the download
     * URL in the browser test.
     */
    int port;
    /**
     * Robolectric's external storage root, which plays the device's shared storage: files are put
     * here to be imported or shared, and exports are expected to land here.
     */
    File sdcard;

    @Before
    public void startServer() throws Exception {
        port = StandInServer.start();
        sdcard = Environment.getExternalStorageDirectory();
        // Created up front so tests can write device files into it before any screen lists it.
        sdcard.mkdirs();
    }

    @After
    public void stopServer() {
        DlpServer.stop();
    }

    /** Logs in and opens the file manager from the main screen. */
    FileBrowser openZone() throws Exception {
        // Robolectric does not launch activities on its own, so each hop is made by hand: the main
        // screen is built from the intent mainScreen returns, grid item 0 is clicked to start the
        // file manager, and the recorded intent is built into a FileBrowser.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandInServer.mainScreen(port)).setup().get();
        ((GridView) main.findViewById(R.id.gvApp)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(FileBrowser.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static File inZone(String zonePath) {
        // Turns a zone path such as "/Reports" into the on-disk path of its encoded form, using
        // AppSession.fsHandle as it stands when called, so callers should use it only after a
        // login has run.
        return new File(PrivacyZone.jniEncode(AppSession.fsHandle, zonePath));
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet gives an empty result instead of failing, and rows that are
        // not HashMaps are skipped, so indexes returned here count only HashMap rows.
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
        // indexOf gives -1 when the name is absent, and the assertion message then prints the
        // names that are listed.
        int i = names(list).indexOf(name);
        assertTrue(name + " not in " + names(list), i >= 0);
        ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.explore_check)).setChecked(true);
    }

    static void action(FileBrowser browser, int id) {
        // The contextual action menu exists only after a row is ticked, so select has to run
        // before this call.
        browser.getActionMode().getMenu().performIdentifierAction(id, 0);
    }

    static void typeAndConfirm(String text) {
        // Relies on the most recent dialog being the text-input one with edtInput; clicking its
        // positive button commits the typed name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static FileSelectDialog picker() {
        // All shown dialogs are scanned because the latest one may be some other dialog; the first
        // FileSelectDialog still showing is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof FileSelectDialog && d.isShowing()) return (FileSelectDialog) d;
        }
        throw new AssertionError("no file picker shown");
    }

    /** Waits for the dialog that asks about a name already in the target folder. */
    static AlertDialog conflict(FileBrowser browser) throws Exception {
        final String asks = browser.getString(R.string.fileAlreadyExists);
        // The conflict dialog is recognised by its message ending with the fileAlreadyExists text,
        // so any text in front of it, such as a file name, still matches.
        StandInServer.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).endsWith(asks));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void importFromDeviceThenRenameCopyMoveDelete() throws Exception {
        // Written to device storage before the zone opens so that the import picker lists it.
        Files.write(new File(sdcard, "plan b.txt").toPath(), "alpha".getBytes());
        final FileBrowser browser = openZone();

        shadowOf(browser).clickMenuItem(R.id.file_import);
        FileSelectDialog picker = picker();
        select((ListView) picker.findViewById(R.id.lv), "plan b.txt");
        picker.findViewById(R.id.btn_OK).performClick();
        // Import finishes in the background; once the row shows up, the encoded copy must hold the
        // original bytes "alpha".
        StandInServer.until(() -> listed(browser).contains("plan b.txt"));
        assertEquals("alpha", new String(Files.readAllBytes(inZone("/plan b.txt").toPath())));

        shadowOf(browser).clickMenuItem(R.id.file_new_folder);
        typeAndConfirm("Reports");
        // Creating a folder is checked right after the confirm click, with no polling.
        assertTrue(inZone("/Reports").isDirectory());

        ListView list = (ListView) browser.findViewById(R.id.listView);
        select(list, "plan b.txt");
        action(browser, R.id.menu_rename);
        typeAndConfirm("plan c.txt");
        assertTrue(listed(browser).toString(), listed(browser).contains("plan c.txt"));
        // Rename moves the encoded file, so the old path must be gone.
        assertFalse(inZone("/plan b.txt").exists());

        select(list, "plan c.txt");
        action(browser, R.id.menu_copy);
        // Clicking Reports while copying moves into it as the target, and action_copy_OK pastes
        // there; the source is expected to stay where it was.
        list.performItemClick(null, names(list).indexOf("Reports"), 0);
        shadowOf(browser).clickMenuItem(R.id.action_copy_OK);
        StandInServer.until(() -> inZone("/Reports/plan c.txt").exists());
        assertTrue(inZone("/plan c.txt").exists());

        // A second FileBrowser built without an intent is used for the conflict steps, and its
        // list is held as top.
        FileBrowser again = Robolectric.buildActivity(FileBrowser.class).setup().get();
        ListView top = (ListView) again.findViewById(R.id.listView);
        // The source is rewritten to "beta" so that the final content check shows which copy
        // survived the move.
        Files.write(inZone("/plan c.txt").toPath(), "beta".getBytes());
        select(top, "plan c.txt");
        action(again, R.id.menu_copy);
        top.performItemClick(null, names(top).indexOf("Reports"), 0);
        shadowOf(again).clickMenuItem(R.id.action_copy_OK);
        // Copying again hits the copy already in Reports; the negative button turns down the
        // overwrite, and home returns to the folder that lists Reports.
        conflict(again).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(again).clickMenuItem(android.R.id.home);
        StandInServer.until(() -> names(top).contains("Reports"));
        select(top, "plan c.txt");
        action(again, R.id.menu_move);
        top.performItemClick(null, names(top).indexOf("Reports"), 0);
        shadowOf(again).clickMenuItem(R.id.action_move_OK);
        // Moving onto the same name raises the conflict once more, and the positive button
        // replaces the target: the source goes away and Reports/plan c.txt ends up holding "beta".
        conflict(again).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInServer.until(() -> !inZone("/plan c.txt").exists() && names(top).contains("plan c.txt"));
        assertFalse(inZone("/plan c.txt").exists());
        assertEquals("beta", new String(Files.readAllBytes(inZone("/Reports/plan c.txt").toPath())));

        select(top, "plan c.txt");
        action(again, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmed delete, the wait needs both the encoded file gone and the row gone
        // from the list.
        StandInServer.until(() -> !inZone("/Reports/plan c.txt").exists() && !names(top).contains("plan c.txt"));
    }

    @Test
    public void searchFindsZoneFilesAndExportCopiesThemOut() throws Exception {
        final FileBrowser browser = openZone();
        // The folder and file are written straight into encoded storage behind the open browser,
        // so refreshList is needed before the list shows them.
        inZone("/Notes").mkdirs();
        Files.write(inZone("/Notes/Budget 2026.txt").toPath(), "numbers".getBytes());
        browser.refreshList();

        shadowOf(browser).clickMenuItem(R.id.file_search);
        // The search menu item only records an intent, which is then built into FileSearch by
        // hand.
        Intent searchIntent = shadowOf(browser).getNextStartedActivity();
        final FileSearch search = Robolectric.buildActivity(FileSearch.class, searchIntent).setup().get();
        // The query box sits in the action bar's custom view, and IME_ACTION_SEARCH starts the
        // search as the keyboard's search key would.
        AutoCompleteTextView box = (AutoCompleteTextView) search.getActionBar().getCustomView().findViewById(R.id.editText1);
        box.setText("budget");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final ListView hits = (ListView) search.findViewById(R.id.listView);
        StandInServer.until(() -> hits.getAdapter() != null && names(hits).contains("Budget 2026.txt"));
        int hit = names(hits).indexOf("Budget 2026.txt");
        // A hit's meta line shows the zone path "/Notes/Budget 2026.txt", not the encoded path on
        // disk.
        assertEquals("/Notes/Budget 2026.txt", ((TextView) hits.getAdapter().getView(hit, null, hits)
                .findViewById(R.id.explorer_resMeta)).getText().toString());
        box.setText("no such name");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final TextView none = (TextView) search.findViewById(R.id.txtHintNoFile);
        // A query with no matches is expected to reveal the txtHintNoFile text carrying
        // search_no_file.
        StandInServer.until(() -> none.getVisibility() == android.view.View.VISIBLE);
        assertEquals(search.getString(R.string.search_no_file), none.getText().toString());

        ListView list = (ListView) browser.findViewById(R.id.listView);
        list.performItemClick(null, names(list).indexOf("Notes"), 0);
        StandInServer.until(() -> listed(browser).contains("Budget 2026.txt"));
        // Export is switched on in the session before the action is picked, since the export menu
        // action is used right after.
        AppSession.exportFileEnabled = true;
        select(list, "Budget 2026.txt");
        action(browser, R.id.menu_export);
        // The picker is confirmed without browsing, and the exported file is then expected at the
        // storage root with its plain contents "numbers".
        picker().findViewById(R.id.btn_OK).performClick();
        StandInServer.until(() -> new File(sdcard, "Budget 2026.txt").exists());
        assertEquals("numbers", new String(Files.readAllBytes(new File(sdcard, "Budget 2026.txt").toPath())));
    }

    @Test
    public void fileSharedByAnotherAppIsImportedAfterLogin() throws Exception {
        File shared = new File(sdcard, "from mail.txt");
        Files.write(shared.toPath(), "mail".getBytes());
        ImportFileActivity first = Robolectric.buildActivity(ImportFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared))).setup().get();
        // Opened before any login, ImportFileActivity hands off to Launcher instead of importing.
        assertEquals(Launcher.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Intent afterLogin = StandInServer.mainScreen(port);
        // After login the main-screen intent points back at ImportFileActivity, so the pending
        // import carries on from there.
        assertEquals(ImportFileActivity.class.getName(), afterLogin.getComponent().getClassName());
        ImportFileActivity importer = Robolectric.buildActivity(ImportFileActivity.class, afterLogin).setup().get();
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, shadowOf(importer).getNextStartedActivity()).setup().get();
        // Saving from the FileBrowser the importer started puts the shared file at the zone root.
        shadowOf(browser).clickMenuItem(R.id.action_save_file_OK);
        StandInServer.until(() -> inZone("/from mail.txt").exists());
        assertEquals("mail", new String(Files.readAllBytes(inZone("/from mail.txt").toPath())));
    }

    @Test
    public void chatAppFolderListsTheChatDownloads() throws Exception {
        // The file is placed under the chat app's download folder on device storage before the
        // zone opens.
        File received = new File(sdcard, "tencent/MicroMsg/Download/minutes.docx");
        received.getParentFile().mkdirs();
        Files.write(received.toPath(), "m".getBytes());
        final FileBrowser browser = openZone();
        ListView list = (ListView) browser.findViewById(R.id.listView);
        list.performItemClick(null, names(list).indexOf("Common"), 0);
        // Common is a folder that lists a WeChat entry; tapping that entry starts an activity with
        // type "weixin" instead of opening a folder.
        StandInServer.until(() -> listed(browser).contains("WeChat"));
        list.performItemClick(null, names(list).indexOf("WeChat"), 0);
        Intent chat = shadowOf(browser).getNextStartedActivity();
        assertEquals("weixin", chat.getStringExtra("type"));
        WeixinFileActivity files = Robolectric.buildActivity(WeixinFileActivity.class, chat).setup().get();
        ListView shown = (ListView) files.findViewById(R.id.listView);
        // Exactly one row is expected, the one file written above.
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("minutes.docx", ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.file_name)).getText().toString());
    }

    /** A protected file as the stand-in writes it: header, the key it was made with, content. */
    static byte[] protectedFile(int level, String key, String content) {
        // The 20 fixed bytes are the 4-byte "LDDF" tag plus four little-endian ints. Sizes count
        // key and content by length in chars while the bytes come from getBytes, so this holds
        // only for single-byte text. For example, key "companykey000001" (16) and content "text"
        // (4) give 40 bytes.
        java.nio.ByteBuffer ld = java.nio.ByteBuffer.allocate(20 + key.length() + content.length()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        return ld.put("LDDF".getBytes()).putInt(level).putInt(1001).putInt(1).putInt(key.length()).put(key.getBytes()).put(content.getBytes()).array();
    }

    /** Opens a file shared by another app while logged in (through Launcher); returns the screen that opens it. */
    static OpenFileActivity share(File file) throws Exception {
        // The first OpenFileActivity goes to Launcher, Launcher forwards to a second
        // OpenFileActivity, and the helper waits until that one finishes before returning it.
        OpenFileActivity outside = Robolectric.buildActivity(OpenFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        Launcher launcher = Robolectric.buildActivity(Launcher.class, shadowOf(outside).getNextStartedActivity()).setup().get();
        final OpenFileActivity opener = Robolectric.buildActivity(OpenFileActivity.class, StandInServer.nextStarted(launcher)).setup().get();
        StandInServer.until(opener::isFinishing);
        return opener;
    }

    @Test
    public void sharedProtectedFileOpensOnlyWithinTheUsersLevelAndKeys() throws Exception {
        File secret = new File(sdcard, "plans.txt");
        // A level-3 file made with the same key as the file that opens later in this test.
        Files.write(secret.toPath(), protectedFile(3, "companykey000001", "text"));
        OpenFileActivity first = Robolectric.buildActivity(OpenFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(secret))).setup().get();
        assertEquals(Launcher.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Intent afterLogin = StandInServer.mainScreen(port);
        assertEquals(OpenFileActivity.class.getName(), afterLogin.getComponent().getClassName());
        final OpenFileActivity opener = Robolectric.buildActivity(OpenFileActivity.class, afterLogin).setup().get();
        StandInServer.until(opener::isFinishing);
        // The level-3 file is turned down with the secretLevelError toast, and the null next
        // activity shows nothing was opened.
        assertEquals(opener.getString(R.string.secretLevelError), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(opener).getNextStartedActivity());

        File foreign = new File(sdcard, "other company.txt");
        Files.write(foreign.toPath(), protectedFile(1, "otherkey", "text"));
        OpenFileActivity refused = share(foreign);
        // A level-1 file made with a different key is turned down with the ldKeyError toast
        // instead.
        assertEquals(opener.getString(R.string.ldKeyError), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(refused).getNextStartedActivity());

        File own = new File(sdcard, "memo.txt");
        Files.write(own.toPath(), protectedFile(1, "companykey000001", "text"));
        // A level-1 file with the matching key starts a viewer, and its decrypted content "text"
        // is written under AppSession.cacheDirPath with the original file name.
        assertTrue(shadowOf(share(own)).getNextStartedActivity() != null);
        assertEquals("text", new String(Files.readAllBytes(new File(AppSession.cacheDirPath, "memo.txt").toPath())));
        // The decrypted copy's folder is this app's alone.
        assertFalse(Files.getPosixFilePermissions(new File(AppSession.cacheDirPath).toPath()).contains(java.nio.file.attribute.PosixFilePermission.OTHERS_READ));
    }

    @Test
    public void zipInTheZoneOpensAsItsFileList() throws Exception {
        FileBrowser browser = openZone();
        // The archive is written straight into encoded storage, with one top-level file and one
        // entry inside a "docs" folder.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(inZone("/bundle.zip")))) {
            z.putNextEntry(new ZipEntry("top.txt"));
            z.write("t".getBytes());
            z.putNextEntry(new ZipEntry("docs/inner.txt"));
            z.write("i".getBytes());
        }
        browser.refreshList();
        ListView list = (ListView) browser.findViewById(R.id.listView);
        // Tapping a zip opens WeixinFileActivity, whose rows list the archive's top-level names:
        // "top.txt" and the folder "docs".
        list.performItemClick(null, names(list).indexOf("bundle.zip"), 0);
        Intent open = StandInServer.nextStarted(browser);
        assertEquals(WeixinFileActivity.class.getName(), open.getComponent().getClassName());
        WeixinFileActivity files = Robolectric.buildActivity(WeixinFileActivity.class, open).setup().get();
        ListView shown = (ListView) files.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            rows.add(((TextView) shown.getAdapter().getView(i, null, shown).findViewById(R.id.file_name)).getText().toString());
        }
        assertTrue(rows.toString(), rows.contains("top.txt") && rows.contains("docs"));
    }

    @Test
    public void browserDownloadLandsInTheZoneAndUploadPicksAZoneFile() throws Exception {
        openZone();
        // The space, '#' and '%' in this name are checked at the end, when the chooser hands the
        // file out through a content URI.
        Files.write(inZone("/cv #1 50%.txt").toPath(), "cv".getBytes());
        com.jalbero.mobileplatform.browser.MainActivity web =
                Robolectric.buildActivity(com.jalbero.mobileplatform.browser.MainActivity.class).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.browser_web);
        // The web view's download listener is called directly, with a URL on the test server and a
        // content disposition naming report.txt.
        shadowOf(view).getDownloadListener().onDownloadStart("http://127.0.0.1:" + port + "/files/report.txt",
                "agent", "attachment; filename=report.txt", "text/plain", 3);
        // The browser starts a FileBrowser to choose where to save; saving and then confirming the
        // dialog start DownloadService.
        FileBrowser saver = Robolectric.buildActivity(FileBrowser.class, shadowOf(web).getNextStartedActivity()).setup().get();
        shadowOf(saver).clickMenuItem(R.id.action_save_file_OK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent service = shadowOf(saver).getNextStartedService();
        // Other services may have been started first, so started services are pulled until the
        // DownloadService one comes up.
        while (!DownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(saver).getNextStartedService();
        }
        assertTrue(service.getStringExtra("DestPath"), service.getStringExtra("DestPath").endsWith("/report.txt"));

        // The service is created and started by hand with the recorded intent, which makes it
        // enqueue the download.
        ServiceController<DownloadService> downloads = Robolectric.buildService(DownloadService.class, service).create();
        downloads.get().onStart(service, 1);
        DownloadManager dm = (DownloadManager) downloads.get().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = 0;
        while (id < 50 && shadowOf(dm).getRequest(id) == null) id++;
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertTrue("no download enqueued", request != null);
        assertEquals(Uri.parse("http://127.0.0.1:" + port + "/files/report.txt"), shadowOf(request).getUri());
        // The download is faked: the body is written to the request's destination, the status is
        // set to successful, and the complete broadcast is sent, after which the file is expected
        // to move into the zone as "/report.txt".
        Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), "text".getBytes());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        web.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        StandInServer.until(() -> inZone("/report.txt").exists());
        assertEquals("text", new String(Files.readAllBytes(inZone("/report.txt").toPath())));
        NotificationManager nm = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        StandInServer.until(() -> shadowOf(nm).getAllNotifications().size() > 0);
        // The intent saved in the notification's contentIntent is given back to the service as a
        // tap would, and it should open FileDisplayActivity with a path ending in report.txt.
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        downloads.get().onStart(tapped, 2);
        StandInServer.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("the tapped notification opened nothing", shown != null);
        assertEquals(FileDisplayActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(String.valueOf(shown), ((String) shown.getSerializableExtra("path")).endsWith("/report.txt"));

        // In CHOOSE_FILE mode, tapping a file finishes the browser with a result URI, and reading
        // that URI through the content resolver must return the plain bytes "cv".
        Intent choose = new Intent(web, FileBrowser.class).putExtra("OPT_TYPE", "CHOOSE_FILE");
        final FileBrowser chooser = Robolectric.buildActivity(FileBrowser.class, choose).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.listView);
        assertTrue(names(list).toString(), names(list).contains("cv #1 50%.txt"));
        list.performItemClick(null, names(list).indexOf("cv #1 50%.txt"), 0);
        StandInServer.until(chooser::isFinishing);
        Uri uri = shadowOf(chooser).getResultIntent().getData();
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertEquals("cv", new String(in.readAllBytes()));
        }
    }
}
