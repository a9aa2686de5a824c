/*
 * A WebView subclass that enables local file access and pinch zoom without on-screen zoom buttons.
 * getView returns the view itself for callers that ask for the underlying view.
 */
package com.jalbero.mobileplatform.aloneApproval.tbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * Web view that shows local files (htm, html, gif, log) full screen.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setAllowFileAccess(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }

    public View getView() {
        return this;
    }
}
