/*
 * Shows the current process's diagram page in a WebView. onCreateView inflates once and builds the
 * address through WorkflowApi.buildDiagramUrl from the process definition and instance ids in the
 * shared PlatformApp.cryptoConfig. onActivityCreated then configures the WebView, loads that
 * address and wires pull-to-refresh to reload it. The order matters: setupWebView reads url, which
 * loadUrl fills first.
 */
package outsend.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import app.manager.ProgressWebChromeClient;
import app.model.DecodeBean;
import app.presenter.WorkflowApi;
import app.util.DebugLog;

public class WebViewFragment extends Fragment {

    private WebView webView;
    private View rootView;
    /**
     * Stays null when cryptoConfig is null; the refresh handler checks for that.
     */
    private String url;

    private void loadUrl() {

        DecodeBean config = PlatformApp.cryptoConfig;

        if (config != null) {
            url = "www.baidu.com";

            String processDefinitionId = config.getProcessDefinitionId();

            String processInstanceId = config.getProcessInstanceId();

            WorkflowApi service = new WorkflowApi(getActivity());

            url = service.buildDiagramUrl(processDefinitionId, processInstanceId);

            DebugLog.logDebugTag("---Process", "test mURL:" + url);

        }
    }

    private void setupWebView() {

        webView = (WebView) rootView.findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();

        settings.setSupportZoom(true);

        settings.setBuiltInZoomControls(true);

        settings.setUseWideViewPort(true);

        settings.setJavaScriptEnabled(true);

        // Built-in zoom with its on-screen buttons hidden leaves pinch zoom as the only zoom
        // control.
        settings.setDisplayZoomControls(false);

        DebugLog.logErrorTag("---Process", "mURL:" + url);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true after loading the link here keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);

                return true;
            }
        });

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        ProgressWebChromeClient chromeClient = new ProgressWebChromeClient(progressBar);

        webView.setWebChromeClient(chromeClient);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {

                // The swipe spinner is dismissed at once rather than tied to page loading.
                if (refreshLayout.isRefreshing()) {

                    refreshLayout.setRefreshing(false);
                }

                if (url != null) {

                    // clearCache(true) also drops disk-cached files, so the reload fetches the
                    // page again instead of serving it from cache.
                    webView.clearCache(true);

                    webView.loadUrl(url);

                    DebugLog.logDebugTag("---Refresh", "test mURL:" + url);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setupWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once per instance; url is computed here, before onActivityCreated calls
        // setupWebView.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.layout_webview,
                    container,
                    false);

            loadUrl();

        }

        return rootView;
    }
}
