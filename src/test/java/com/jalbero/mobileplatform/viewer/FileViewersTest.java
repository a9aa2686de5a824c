/*
 * Robolectric tests that build real files of several kinds in a cache subfolder and check how the
 * app opens them. The kinds are Word, Excel, text, image, PDF, video, HTML, password-protected
 * Office files, a 7z archive and a header-tagged secret-level file. Most tests pass a path to
 * SecureFileHelper.createOpenIntent, start the activity the intent names, and inspect what its
 * WebView, ImageView, VideoView or PDFView received. Shared helpers drive the main looper until
 * asynchronous work is done, start an intent's target activity, and search view trees. Some tests
 * change global state first: offline clears the active network, and the secret-level test sets
 * static AppSession fields and a stored preference.
 */
package com.jalbero.mobileplatform.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PDFViewActivity;
import com.jalbero.mobileplatform.aloneApproval.tbs.FileDisplayActivity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.files.DocumentDecryptUtil;
import app.files.SecureFileHelper;
import app.files.ZipUtils;
import app.presenter.WorkflowApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each file kind opens in the viewer createOpenIntent picks and shows its content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileViewersTest {
    /**
     * Robolectric application context, used for intents, system services, preferences and the
     * cache and files directories.
     */
    Context app;
    /**
     * Folder under the cache directory where most test files are written; decrypted copies such as
     * secret_1.xlsx are also expected here.
     */
    File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // mkdirs result is ignored, so a folder already there from an earlier test is fine.
        dir = new File(app.getCacheDir(), "app_read");
        dir.mkdirs();
    }

    /**
     * Setting the shadowed ConnectivityManager's active network to null makes the code under test
     * see no connection.
     */
    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Polls up to 1500 times, each time running pending main-looper tasks and then sleeping 20 ms,
     * so the wait is about 30 seconds plus task time. A final assertTrue turns a timeout into a
     * test failure, and exceptions thrown by the condition propagate.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // Loads the class named in the intent's component, so the intent must be explicit. The
        // unchecked cast means a caller expecting the wrong activity type fails with
        // ClassCastException at the assignment. setup() runs the activity through create, start
        // and resume, and makes it visible.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    String htmlShownBy(Intent intent) throws Exception {
        // Fails fast if the intent routes elsewhere, before any activity is started.
        assertEquals(DocViewerActivity.class.getName(), intent.getComponent().getClassName());
        DocViewerActivity viewer = open(intent);
        final WebView web = (WebView) viewer.findViewById(R.id.webView1);
        // Done only once the exported HTML URL exists and is the URL the WebView last loaded,
        // meaning the export finished and was shown. The exported file at htmlPath is then read
        // back as UTF-8.
        until(() -> TempExportFiles.getHtmlUrl() != null && TempExportFiles.getHtmlUrl().equals(shadowOf(web).getLastLoadedUrl()));
        return new String(Files.readAllBytes(new File(TempExportFiles.htmlPath).toPath()), "UTF-8");
    }

    @Test
    public void docxOpensAsHtml() throws Exception {
        // Each HTML-viewer test goes offline first, so the documents are converted on the device.
        offline();
        File f = new File(dir, "report.docx");
        XWPFDocument doc = new XWPFDocument();
        doc.createParagraph().createRun().setText("Quarterly report");
        // A one-row, two-column table whose second cell holds the text, so table cells must reach
        // the HTML as well as paragraphs.
        doc.createTable(1, 2).getRow(0).getCell(1).setText("cell B1");
        try (OutputStream out = new FileOutputStream(f)) { doc.write(out); }
        String html = htmlShownBy(SecureFileHelper.createOpenIntent(app, f.getPath()));
        assertTrue(html, html.contains("Quarterly report") && html.contains("cell B1"));

        File broken = new File(dir, "broken.docx");
        // Plain text under a .docx name cannot be parsed, and the viewer is expected to close
        // itself rather than hang.
        Files.write(broken.toPath(), "not a document".getBytes());
        DocViewerActivity viewer = open(SecureFileHelper.createOpenIntent(app, broken.getPath()));
        until(viewer::isFinishing);
    }

    @Test
    public void xlsxAndXlsOpenAsHtml() throws Exception {
        offline();
        File x = new File(dir, "sales.xlsx");
        XSSFWorkbook xwb = new XSSFWorkbook();
        org.apache.poi.xssf.usermodel.XSSFRow row = xwb.createSheet("S").createRow(0);
        row.createCell(0).setCellValue("Revenue");
        row.createCell(1).setCellValue(250);
        // The formula joins "Q" with B1's 250, giving Q250.
        row.createCell(2).setCellFormula("\"Q\"&B1");
        row.createCell(3).setCellValue(true);
        // A formatted cell with no value keeps its column.
        org.apache.poi.xssf.usermodel.XSSFRow second = xwb.getSheet("S").createRow(1);
        second.createCell(0).setCellValue("left");
        second.createCell(1).setCellStyle(xwb.createCellStyle());
        second.createCell(2).setCellValue("right");
        // Evaluating stores each formula's cached result in the file, so a reader that reads
        // cached values sees Q250 without evaluating.
        org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator.evaluateAllFormulaCells(xwb);
        try (OutputStream out = new FileOutputStream(x)) { xwb.write(out); }
        String html = htmlShownBy(SecureFileHelper.createOpenIntent(app, x.getPath()));
        assertTrue(html, html.contains("Revenue") && html.contains("250") && html.contains("Q250"));
        // The styled but empty middle cell must still produce an empty td between left and right.
        assertTrue(html, html.contains("<td>left</td><td></td><td>right</td>"));

        File s = new File(dir, "old.xls");
        HSSFWorkbook hwb = new HSSFWorkbook();
        // Row index 2 and columns 1 to 44, so leading empty rows and columns and a wide row are
        // all exercised.
        org.apache.poi.hssf.usermodel.HSSFRow wide = hwb.createSheet("S").createRow(2);
        wide.createCell(1).setCellValue(1234.5);
        for (int i = 2; i < 45; i++) wide.createCell(i).setCellValue("col" + i); // past the 40 column widths kept
        try (OutputStream out = new FileOutputStream(s)) { hwb.write(out); }
        html = htmlShownBy(SecureFileHelper.createOpenIntent(app, s.getPath()));
        assertTrue(html, html.contains("1234.5") && html.contains("col44"));
    }

    /** An .xlsx as XlsxReader reads it: the shared strings, if any, and the first sheet. */
    static String xlsx(File f, String sharedStrings, String sheetData) throws Exception {
        // Writes a bare zip with only the sharedStrings part, when given, and sheet1.xml, each
        // wrapped in its root element. No other package parts are written, so XlsxReader is tested
        // alone.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(f))) {
            if (sharedStrings != null) {
                zip.putNextEntry(new java.util.zip.ZipEntry("xl/sharedStrings.xml"));
                zip.write(("<sst>" + sharedStrings + "</sst>").getBytes("UTF-8"));
            }
            zip.putNextEntry(new java.util.zip.ZipEntry("xl/worksheets/sheet1.xml"));
            zip.write(("<worksheet><sheetData>" + sheetData + "</sheetData></worksheet>").getBytes("UTF-8"));
        }
        return f.getPath();
    }

    @Test
    public void xlsxCellsAreReadByTheirType() throws Exception {
        // Two shared-string cells (indexes 0 and 1), a string-formula cell with cached value ab,
        // then 42 boolean cells, 45 cells in all.
        StringBuilder row = new StringBuilder("<row><c t=\"s\"><v>0</v></c><c t=\"s\"><v>1</v></c><c t=\"str\"><f>A1</f><v>ab</v></c>");
        for (int i = 0; i < 42; i++) row.append("<c t=\"b\"><v>1</v></c>");
        java.util.ArrayList<String> cells = new XlsxReader(xlsx(new File(dir, "rich.xlsx"),
                "<si><r><t>Total </t></r><r><t>due</t></r><rPh><t>x</t></rPh></si><si><t>Paid</t></si>",
                row.append("</row>").toString())).readSheetRows();
        // 3 leading cells plus 42 booleans make 45, and index 44 is the last boolean, read as "1".
        assertEquals(45, cells.size());
        assertEquals("Total due", cells.get(0));
        assertEquals("Paid", cells.get(1));
        assertEquals("ab", cells.get(2));
        assertEquals("1", cells.get(44));

        // A cell with no type attribute is read as its raw value text, and the single row is
        // counted.
        XlsxReader numbers = new XlsxReader(xlsx(new File(dir, "numbers.xlsx"), null, "<row><c><v>7</v></c></row>"));
        assertEquals("7", numbers.readSheetRows().get(1));
        assertEquals(1, numbers.rowCount);
    }

    @Test
    public void gbkTextIsReadInItsCharset() throws Exception {
        File f = new File(dir, "note.txt");
        // Chinese characters encoded as GBK bytes, so the reader must detect the charset before
        // passing the text to its WebView.
        Files.write(f.toPath(), "\u4e2d\u6587\u8bb0\u4e8b".getBytes(Charset.forName("GBK")));
        Intent intent = SecureFileHelper.createOpenIntent(app, f.getPath());
        assertEquals(FileDisplayActivity.class.getName(), intent.getComponent().getClassName());
        FileDisplayActivity reader = open(intent);
        // The WebView is found by type because the test looks it up without an id.
        WebView web = findFirst(reader.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("\u4e2d\u6587\u8bb0\u4e8b"));

        // Going offline must not change the route or make the text viewer close itself.
        offline();
        intent = SecureFileHelper.createOpenIntent(app, f.getPath());
        assertEquals(FileDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(open(intent).isFinishing());
    }

    @Test
    public void imageIsShown() throws Exception {
        File f = new File(dir, "photo.png");
        // With native graphics mode the bitmap holds real pixels, so the 40x30 size and red colour
        // can be checked after the PNG round trip.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Intent intent = SecureFileHelper.createOpenIntent(app, f.getPath());
        MyImageViewer viewer = open(intent);
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imag)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(5, 5));
    }

    @Test
    public void passwordProtectedXlsxOpensOnlyWithTheRightPassword() throws Exception {
        File f = new File(dir, "secret.xlsx");
        XSSFWorkbook wb = new XSSFWorkbook();
        wb.createSheet("S").createRow(0).createCell(0).setCellValue("hidden figure");
        // The workbook is written through an agile-mode encrypting stream into an OLE2 container,
        // and the container is then saved. Closing the data stream in the try block finishes the
        // encrypted content before writeFilesystem runs.
        POIFSFileSystem fs = new POIFSFileSystem();
        Encryptor enc = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
        enc.confirmPassword("s3cret");
        try (OutputStream out = enc.getDataStream(fs)) { wb.write(out); }
        try (OutputStream out = new FileOutputStream(f)) { fs.writeFilesystem(out); }

        // FileDisplayActivity is started directly and is expected to show a password dialog
        // straight away.
        FileDisplayActivity display = open(FileDisplayActivity.createIntent(app, f.getPath()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = findFirst(dialog.getWindow().getDecorView(), EditText.class);
        password.setText("wrong");
        button(dialog, R.string.sure).performClick();
        // A wrong password leaves the dialog open and starts no activity.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(display).getNextStartedActivity());

        password.setText("s3cret");
        button(dialog, R.string.sure).performClick();
        // The right password starts an activity whose path extra names a decrypted copy beside the
        // original, with _1 added before the extension. Its first cell is then checked.
        Intent reopened = shadowOf(display).getNextStartedActivity();
        String plain = (String) reopened.getSerializableExtra("path");
        assertEquals(new File(dir, "secret_1.xlsx").getPath(), plain);
        assertEquals("hidden figure", new XSSFWorkbook(new File(plain)).getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
    }

    @Test
    public void secretLevelAboveTheUsersIsRefused() throws Exception {
        // The stored MainKey is AES-encrypted with PREFS_AES_KEY; its plain value matches the key
        // embedded by ldFile.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("MainKey", WorkflowApi.encryptAes("personalkey1", CloudServerClient.PREFS_AES_KEY)).commit();
        AppSession.decryptModeEnabled = true;
        AppSession.decryptLevelOpen = true;
        // With level checks on and the user at degree 2, a file at level 5 gives -5 and one at
        // level 1 gives 0.
        AppSession.secretDegree = 2;
        File high = ldFile("high.docx", 5, 7, 1);
        assertEquals(-5, SecureFileHelper.encryptFile(high.getPath(), new File(dir, "o1").getPath(), true));
        File ok = ldFile("low.docx", 1, 7, 1);
        assertEquals(0, SecureFileHelper.encryptFile(ok.getPath(), new File(dir, "o2").getPath(), true));

        // Once user rights are checked, user 8 does not match the file's user 7 and the result is
        // -10. Marking the file's group 1 true in groupIdMap lets it through with 0.
        AppSession.userRight = true;
        AppSession.userId = 8;
        assertEquals(-10, SecureFileHelper.encryptFile(ok.getPath(), new File(dir, "o3").getPath(), true));
        AppSession.groupIdMap.put(1L, true);
        assertEquals(0, SecureFileHelper.encryptFile(ok.getPath(), new File(dir, "o4").getPath(), true));
    }

    @Test
    public void videoAndWebPagesOpenInTheirViewers() throws Exception {
        File mp4 = new File(dir, "clip.mp4");
        // Sixteen zero bytes are not real video; only the routing and the URI handed to the
        // VideoView are checked.
        Files.write(mp4.toPath(), new byte[16]);
        Intent play = SecureFileHelper.createOpenIntent(app, mp4.getPath());
        // The target is resolved through the package manager rather than read from the intent's
        // component.
        assertEquals(com.tencent.smtt.sdk.VideoActivity.class.getName(), app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        com.tencent.smtt.sdk.VideoActivity player = Robolectric.buildActivity(com.tencent.smtt.sdk.VideoActivity.class, play).setup().get();
        android.widget.VideoView video = findFirst(player.getWindow().getDecorView(), android.widget.VideoView.class);
        assertEquals("file:///" + mp4.getPath(), shadowOf(video).getVideoURIString());

        File page = new File(dir, "page.html");
        Files.write(page.toPath(), "<b>hi</b>".getBytes());
        // An HTML file routes to FullScreenActivity, whose WebView loads it by file URL.
        com.jalbero.mobileplatform.aloneApproval.tbs.FullScreenActivity web = open(SecureFileHelper.createOpenIntent(app, page.getPath()));
        assertEquals("file:///" + page.getPath(), shadowOf((WebView) web.findViewById(R.id.web_filechooser)).getLastLoadedUrl());
    }

    @Test
    public void legacyOfficePasswordsReachPoi() throws Exception {
        File xls = new File(dir, "pay.xls");
        HSSFWorkbook wb = new HSSFWorkbook();
        wb.createSheet("S").createRow(0).createCell(0).setCellValue("salary");
        // The BIFF8 password is held globally by POI, so it is set just for the write to encrypt
        // the .xls.
        org.apache.poi.hssf.record.crypto.Biff8EncryptionKey.setCurrentUserPassword("pw1");
        try (OutputStream out = new FileOutputStream(xls)) { wb.write(out); }
        // Clearing it keeps later HSSF reads and writes from using this password.
        org.apache.poi.hssf.record.crypto.Biff8EncryptionKey.setCurrentUserPassword(null);

        assertTrue(DocumentDecryptUtil.isPasswordProtected(xls.getPath()));
        // A wrong password yields "1", while the right one yields the path of a plain copy.
        assertEquals("1", DocumentDecryptUtil.decryptFile(xls.getPath(), "nope"));
        String plain = DocumentDecryptUtil.decryptFile(xls.getPath(), "pw1");
        assertEquals("salary", new HSSFWorkbook(new java.io.FileInputStream(plain)).getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
    }

    @Test
    public void sevenZipArchiveIsExtracted() throws Exception {
        File archive = new File(dir, "pack.7z");
        // A 7z archive with a nested entry, to show that extractZip handles this format and
        // recreates the a subfolder.
        try (org.apache.commons.compress.archivers.sevenz.SevenZOutputFile out =
                     new org.apache.commons.compress.archivers.sevenz.SevenZOutputFile(archive)) {
            org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry e = new org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry();
            e.setName("a/b.txt");
            out.putArchiveEntry(e);
            out.write("seven".getBytes());
            out.closeArchiveEntry();
        }
        ZipUtils.extractZip(archive, new File(dir, "pack"));
        assertEquals("seven", new String(Files.readAllBytes(new File(dir, "pack/a/b.txt").toPath())));
    }

    /**
     * Builds a 36-byte little-endian file: a 4-byte tag, then level, user id, group id and a key
     * length of 12, each a 4-byte int, then the 12-byte key and 4 payload bytes. That is
     * 4+4+4+4+4+12+4 = 36. It is written to the files directory, not dir.
     */
    File ldFile(String name, int level, int uid, int gid) throws Exception {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(36).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("LDDF".getBytes()).putInt(level).putInt(uid).putInt(gid).putInt(12).put("personalkey1".getBytes()).put("data".getBytes());
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), b.array());
        return f;
    }

    @Test
    public void pdfPagesAreShown() throws Exception {
        File f = new File(dir, "manual.pdf");
        Files.write(f.toPath(), twoPagePdf());
        Intent intent = SecureFileHelper.createOpenIntent(app, f.getPath());
        assertEquals(PDFViewActivity.class.getName(), intent.getComponent().getClassName());
        // The intent must name PDFViewActivity and carry the file path as its path extra.
        assertEquals(f.getPath(), intent.getStringExtra("path"));
        PDFViewActivity viewer = open(intent);
        assertEquals(2, ((com.github.barteksc.pdfviewer.PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());
    }

    /** A plain two-page PDF (one blue square per page). */
    static byte[] twoPagePdf() {
        // Catalog, page tree with two kids, two pages that share content stream 5, and that
        // stream, which sets a blue fill and fills a 100x100 square.
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] /Contents 5 0 R >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] /Contents 5 0 R >>",
                "<< /Length 31 >>\nstream\n0 0 1 rg 20 20 100 100 re f\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The cross-reference table covers 6 entries, the free object 0 plus five objects. Each
        // entry is 20 bytes: a 10-digit offset, space, 5-digit generation, space, n, space,
        // newline.
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            // The offset is taken before the object is appended, so it points at "N 0 obj"; the
            // text is ASCII, so characters equal bytes. For example, object 1 follows the
            // 9-character header, giving 0000000009.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        // startxref must give the byte offset of the xref keyword, taken before the table is
        // appended.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes();
    }

    /**
     * Depth-first, parent before children, checking the root itself first; returns the first match
     * or null when none exists.
     */
    static <T extends View> T findFirst(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Resolves the label from its string resource in the dialog's context and searches the
     * dialog's whole window for a Button with exactly that text.
     */
    static Button button(AlertDialog dialog, int text) {
        return findButton(dialog.getWindow().getDecorView(), dialog.getContext().getString(text));
    }

    static Button findButton(View root, String text) {
        // Same depth-first search as findFirst, but matches only a Button whose whole text equals
        // the label; null if none.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
