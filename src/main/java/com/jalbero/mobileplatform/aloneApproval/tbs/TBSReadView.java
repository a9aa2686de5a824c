/*
 * Shows a document file inside an embedded WebView. displayFile picks a converter from the
 * upper-cased file extension, and each converter leaves an HTML page that the view then opens
 * through TempExportFiles.getHtmlUrl(). Plain text skips conversion and is loaded inline. show()
 * only hands this view to the registered listener, if there is one.
 */
package com.jalbero.mobileplatform.aloneApproval.tbs;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.viewer.DocxReader;
import com.jalbero.mobileplatform.viewer.ExcelToHtmlConverter;
import com.jalbero.mobileplatform.viewer.HtmlExporter;
import com.jalbero.mobileplatform.viewer.TempExportFiles;
import com.jalbero.mobileplatform.viewer.XlsReader;

import java.io.File;
import java.io.FileInputStream;

import app.files.EncodingDetector;

/**
 * Document reader view: office files are turned into HTML by the app's converters, text files are
 * read in the charset EncodingDetector finds; the result is shown in a web view.
 */
public class TBSReadView extends FrameLayout {

    /**
     * Callback that show() invokes with this view.
     */
    public interface OnGetFilePathListener {
        void onGetFilePath(TBSReadView readView);
    }

    /**
     * Created in the constructor and added as the only child, filling the frame.
     */
    private final WebView webView;
    private OnGetFilePathListener listener;

    public TBSReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // Lets file URLs load; the converted page is opened with TempExportFiles.getHtmlUrl().
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // -1 is MATCH_PARENT for both width and height.
        addView(webView, new LayoutParams(-1, -1));
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        String path = file.getPath();
        // Takes the text after the last dot. "a.final.docx" gives "DOCX". A path with no dot gives
        // the whole path upper-cased, which matches no branch and ends in the failure message.
        String ext = path.substring(path.lastIndexOf('.') + 1).toUpperCase();
        // Page width minus 10 pixels, passed to the DOC and DOCX converters; a 1080-pixel screen
        // gives 1070.
        int width = getResources().getDisplayMetrics().widthPixels - 10;
        // A missing file fails every branch, so it goes straight to the "cannot open" message.
        boolean ok = file.exists();
        if (ok && ext.equals("DOC")) {
            ok = new HtmlExporter(path, width).export();
        } else if (ok && ext.equals("DOCX")) {
            // The constructor does the conversion and returns nothing, so a non-empty HTML file is
            // taken as success.
            new DocxReader(path, width);
            ok = new File(TempExportFiles.htmlPath).length() > 0;
        } else if (ok && ext.equals("XLS")) {
            ok = new XlsReader().convertToHtml(path);
        } else if (ok && ext.equals("XLSX")) {
            ok = ExcelToHtmlConverter.exportXlsxToHtml(path);
        } else if (ok && (ext.equals("TXT") || ext.equals("LOG"))) {
            try {
                // Sizes one buffer to the whole file; the length is cast to int.
                byte[] data = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                // read returns -1 on an empty file, so Math.max makes n zero and the text empty;
                // only the n bytes actually read are decoded.
                int n = Math.max(0, in.read(data));
                in.close();
                String text = new String(data, 0, n, EncodingDetector.detectFileEncoding(path, true));
                // htmlEncode escapes markup characters so the text shows literally; pre-wrap keeps
                // line breaks but wraps long lines.
                webView.loadDataWithBaseURL(null, "<pre style=\"white-space:pre-wrap\">" + TextUtils.htmlEncode(text)
                        + "</pre>", "text/html", "UTF-8", null);
                // Returns early so the converted-HTML URL below is not loaded over the text.
                return;
            } catch (Exception e) {
                // Any read or decode exception falls through to the failure message.
                ok = false;
            }
        } else {
            ok = false;
        }
        if (ok) {
            webView.loadUrl(TempExportFiles.getHtmlUrl());
        } else {
            webView.loadDataWithBaseURL(null, TextUtils.htmlEncode(getContext().getString(R.string.cannotOpenFile)),
                    "text/html", "UTF-8", null);
        }
    }

    /**
     * Stops any page the web view is still loading.
     */
    public void stopDisplay() {
        webView.stopLoading();
    }
}
