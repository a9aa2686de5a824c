// Stand-in for AndroidPdfViewer's PDFView (its pdfium native libraries don't load on this host): pages are
// read and drawn by pdfbox-android into a list, one row per page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

public class PDFView extends RelativeLayout {

    private final ListView list;
    private PDDocument document;
    private PDFRenderer renderer;
    private int currentPage = -1;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setBackgroundColor(Color.LTGRAY);
        addView(list, new LayoutParams(-1, -1));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private int spacing;
        private boolean fastScroll;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }
        public Configurator onPageChange(OnPageChangeListener l) { onPageChange = l; return this; }
        /**
         * The flag is ignored here, so pdfbox's default drawing applies either way; in the library
         * this option turns annotation rendering on or off.
         */
        public Configurator enableAnnotationRendering(boolean enable) { return this; }
        public Configurator onLoad(OnLoadCompleteListener l) { onLoad = l; return this; }
        public Configurator scrollHandle(DefaultScrollHandle handle) { fastScroll = handle != null; return this; }
        public Configurator spacing(int dp) { spacing = dp; return this; }
        public Configurator onPageError(OnPageErrorListener l) { onPageError = l; return this; }

        /**
         * Opens the file on the calling thread and calls onLoad before returning. The library
         * decodes in a background task and sends open failures to its onError listener; here they
         * go to onPageError with page 0.
         */
        public void load() {
            try {
                PDFBoxResourceLoader.init(getContext().getApplicationContext());
                document = PDDocument.load(file);
                renderer = new PDFRenderer(document);
            } catch (Throwable e) {
                if (onPageError != null) {
                    onPageError.onPageError(0, e);
                }
                return;
            }
            list.setDividerHeight((int) (spacing * getResources().getDisplayMetrics().density));
            list.setFastScrollEnabled(fastScroll);
            list.setAdapter(new PageAdapter(onPageError));
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (first != currentPage && onPageChange != null && total > 0) {
                        currentPage = first;
                        onPageChange.onPageChanged(first, total);
                    }
                }
            });
            list.setSelection(defaultPage);
            if (onLoad != null) {
                onLoad.loadComplete(getPageCount());
            }
        }
    }

    private class PageAdapter extends BaseAdapter {
        private final OnPageErrorListener onPageError;

        PageAdapter(OnPageErrorListener onPageError) {
            this.onPageError = onPageError;
        }

        @Override
        public int getCount() { return getPageCount(); }

        @Override
        public Object getItem(int position) { return position; }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setBackgroundColor(Color.WHITE);
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            try {
                // Each row renders its whole page on the UI thread every time it is shown, with no
                // cache, unlike the library, which renders parts on a background thread and caches
                // them.
                float scale = width / document.getPage(position).getMediaBox().getWidth();
                image.setImageBitmap(renderer.renderImage(position, scale));
            } catch (Throwable e) {
                if (onPageError != null) {
                    onPageError.onPageError(position, e);
                }
            }
            return image;
        }
    }
}
