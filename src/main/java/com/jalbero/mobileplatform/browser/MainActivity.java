/*
 * Connects one JavaScript-enabled WebView to an address bar and sends file uploads and downloads
 * through FileBrowser. An upload request stores the page's callback in filePathCallback and starts
 * FileBrowser for a result; onActivityResult answers that callback once and clears it. A download
 * starts FileBrowser in DOWNLOAD mode with the URL and a guessed file name, and does not wait for
 * a result. The address bar is refreshed whenever a page finishes loading, and back walks the web
 * history before leaving the screen.
 */
package com.jalbero.mobileplatform.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.filebrowser.FileBrowser;

/**
 * In-app browser: downloads are saved into the private zone (FileBrowser DOWNLOAD mode, then
 * DownloadService) and upload fields pick a zone file (FileBrowser CHOOSE_FILE mode).
 */
public class MainActivity extends Activity {

    /**
     * Request code matched in onActivityResult to the chooser started from onShowFileChooser.
     */
    static final int REQUEST_CHOOSE_FILE = 1;

    WebView webView;
    private EditText urlEdit;
    /**
     * The pending upload callback. At most one is held at a time, and each is answered exactly
     * once, with URIs or with null.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        urlEdit = (EditText) findViewById(R.id.browser_url);
        webView = (WebView) findViewById(R.id.browser_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                urlEdit.setText(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (filePathCallback != null) {
                    // A newer request cancels the older one with null, so the earlier callback is
                    // not left unanswered.
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                Intent intent = new Intent(MainActivity.this, FileBrowser.class);
                intent.putExtra("OPT_TYPE", "CHOOSE_FILE");
                startActivityForResult(intent, REQUEST_CHOOSE_FILE);
                // Returning true tells the WebView the app handles the chooser and will call the
                // callback later.
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
                Intent intent = new Intent(MainActivity.this, FileBrowser.class);
                intent.putExtra("OPT_TYPE", "DOWNLOAD");
                intent.putExtra("DownloadURL", url);
                // guessFileName derives a name from the URL, Content-Disposition and MIME type,
                // for example a URL ending in "/report.pdf" gives "report.pdf".
                intent.putExtra("DownloadFileName", URLUtil.guessFileName(url, contentDisposition, mimeType));
                startActivity(intent);
            }
        });
        urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard Go action or a hardware Enter. The event is null for
                // IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_GO || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // guessUrl adds a missing scheme to bare host input before loading.
                    webView.loadUrl(URLUtil.guessUrl(urlEdit.getText().toString().trim()));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FILE && filePathCallback != null) {
            // Only a successful result that carries a data URI is passed on. A cancel or an empty
            // result sends null, which the page treats as no file chosen.
            filePathCallback.onReceiveValue(resultCode == RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null);
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super so its resources are released when the activity
        // ends.
        webView.destroy();
        super.onDestroy();
    }
}
