// Stand-in for AndroidPdfViewer's DefaultScrollHandle: the page list shows the platform fast-scroll thumb.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    /**
     * This stub is an empty non-view that ignores its context, while the library's handle is a
     * layout drawn beside the pages.
     */
    public DefaultScrollHandle(Context context) {
    }
}
