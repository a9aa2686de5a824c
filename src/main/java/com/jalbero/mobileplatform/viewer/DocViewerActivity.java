/*
 * Shows a Word or Excel file as HTML in a WebView. onCreate checks the path from the "Path" extra,
 * sets the title to the file name and starts openTask on a background thread. openTask clears
 * TempExportFiles.tmpDir, converts the file by its extension, and posts either loadUrlTask, which
 * loads TempExportFiles.getHtmlUrl() and hides the progress bar, or failTask, which shows a toast
 * and finishes. Any other extension skips conversion and goes straight to loadUrlTask. The
 * watermark overlay and the loginCount secure flag are handled as in the other viewers.
 */
package com.jalbero.mobileplatform.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.command.CommonUtils;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import java.io.File;

public class DocViewerActivity extends BaseActivity {
    private WindowManager windowManager;
    private WaterMarkView waterMarkView = null;
    WebView webView = null;
    String path = null;
    ProgressBar progressBar = null;
    RelativeLayout rootLayout = null;
    Thread loadThread;
    int width;
    /**
     * Created on the UI thread along with the activity, so runnables posted from the load thread
     * run on the UI thread.
     */
    final Handler handler = new Handler();

    /**
     * Returns the text after the last '/', for example "/sdcard/docs/report.doc" gives
     * "report.doc"; a path with no slash gives null.
     */
    public String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, end);
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        setContentLayout(com.jalbero.DlpMobileplatform.R.layout.activity_doc_viewer);

        if (PlatformApp.loginCount == 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        final Intent intent = getIntent();
        path = intent.getStringExtra("Path");
        // 水印：是否开启、时间、用户姓名、文字、颜色
        waterMarkView = WaterMarkView.showOver(this, intent);
        windowManager = getWindowManager();
        webView = (WebView) findViewById(com.jalbero.DlpMobileplatform.R.id.webView1);
        // Starts the WebView on a blank page until the converted HTML is ready.
        webView.loadData("<!DOCTYPE html><html><head></head><body></body></html>", null, null);
        progressBar = (ProgressBar) findViewById(com.jalbero.DlpMobileplatform.R.id.progressBar);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The display width less 10 px is passed to the DOC and DOCX exporters as the page width.
        width = getWindowManager().getDefaultDisplay().getWidth() - 10;
        rootLayout = ((RelativeLayout) findViewById(com.jalbero.DlpMobileplatform.R.id.RelativeLayout1));

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes long presses, so the WebView's own long-press handling
                // does not run.
                return true;
            }

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);//设置显示控件
        webSettings.setSupportZoom(true);//允许放缩
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The watermark and WebView are already set up by this point, so onDestroy still has views
        // to remove after this early finish.
        if (path == null) {
            finish();
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, getString(com.jalbero.DlpMobileplatform.R.string.nosuchFile), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String name = getFileName(path);
        setTitle(name);
        setTitleAction(0, -11, name, null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DocViewerActivity.this.finish();
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        // Conversion runs off the UI thread; results only reach the views through handler posts.
        loadThread = new Thread(openTask);
        loadThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waterMarkView != null) {
            windowManager.removeView(waterMarkView);
        }
        rootLayout.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        if (loadThread != null) {
            // Interrupt only asks the thread to stop; a conversion that is already running is not
            // cut short here.
            loadThread.interrupt();
        }
        System.gc();
    }

    final Runnable loadUrlTask = new Runnable() {

        @Override
        public void run() {
            webView.loadUrl(TempExportFiles.getHtmlUrl());
            progressBar.setVisibility(View.GONE);
        }
    };

    final Runnable failTask = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(PlatformApp.getAppContext(), DocViewerActivity.this.getString(com.jalbero.DlpMobileplatform.R.string.openFilefail), Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    Runnable openTask = new Runnable() {

        @Override
        public void run() {

            // Clearing the temp directory first means leftover output from an earlier file cannot
            // be taken for a result of this one.
            CommonUtils.deletePath(TempExportFiles.tmpDir);
            // The extension is upper-cased, so "a.Docx" becomes "DOCX"; with no dot, lastIndexOf
            // gives -1 and the whole path is upper-cased.
            String extension = path.substring(path.lastIndexOf(".") + 1).toUpperCase();
            if (extension.equals("DOC")) {
                HtmlExporter exp = new HtmlExporter(path, width);
                boolean result = exp.export();
                if (!result) {
                    handler.post(failTask);
                    return;
                }
            } else if (extension.equals("DOCX")) {
                // DocxReader leaves the export empty when it can't read the file.
                new DocxReader(path, width);
                // File.length() is 0 for a missing file too, so DOCX output that was never written
                // is also treated as a failure.
                if (new File(TempExportFiles.htmlPath).length() == 0) {
                    handler.post(failTask);
                    return;
                }
            } else if (extension.equals("XLS")) {
                XlsReader xls = new XlsReader();
                if (!xls.convertToHtml(path)) {
                    handler.post(failTask);
                    return;
                }
            } else if (extension.equals("XLSX")) {
                if (!ExcelToHtmlConverter.exportXlsxToHtml(path)) {
                    handler.post(failTask);
                    return;
                }
            }
            // Reached after any conversion that succeeds, or for an extension that matches none of
            // the cases.
            handler.post(loadUrlTask);
        }

    };
}
