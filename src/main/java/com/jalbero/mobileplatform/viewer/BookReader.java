/*
 * Reads a whole text file into memory, decodes it with the charset EncodingDetector reports, and
 * wraps it into pages of lines sized to the given width and height. openBook must run before
 * drawPage, because drawPage indexes the page list. prePage and nextPage move the page index and
 * record whether the move hit an end, and isFirstPage and isLastPage report that record.
 */
package com.jalbero.mobileplatform.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.files.EncodingDetector;

/**
 * Splits a text file (charset from EncodingDetector) into screen pages and draws the current page.
 */
public class BookReader {

    private final int width;
    private final int height;
    private final int margin = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap background;
    private String fileName = "";
    private final List<List<String>> pages = new ArrayList<>();
    private int pageIndex;
    /**
     * These flags reflect the most recent prePage or nextPage call, not the current index;
     * firstPage is true before any move.
     */
    private boolean firstPage = true;
    private boolean lastPage;

    public BookReader(int w, int h) {
        width = w;
        height = h;
        // The text size scales with the width but never drops below 24, e.g. a width of 720 px
        // gives 30.
        paint.setTextSize(Math.max(24, w / 24));
        paint.setColor(Color.BLACK);
    }

    public void setBackground(Bitmap bitmap) {
        background = bitmap;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public void openBook(String path) throws IOException {
        String charset;
        try {
            charset = EncodingDetector.detectFileEncoding(path, true);
        } catch (Exception e) {
            throw new IOException(e);
        }
        File file = new File(path);
        // The buffer is sized from the file length. The loop stops early at end of stream, and n
        // counts the bytes actually read, so only those are decoded.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        int n = 0;
        while (n < data.length) {
            int r = in.read(data, n, data.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        in.close();
        String text = new String(data, 0, n, charset);
        // Drops a leading byte-order mark so it is not drawn as the first character.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        float lineHeight = paint.getFontSpacing();
        // Number of lines that fit above the footer. E.g. height 1280, margin 20 and spacing 40
        // give (1280-60-40)/40 = 29. The result is never less than 1.
        int linesPerPage = Math.max(1, (int) ((height - 3 * margin - lineHeight) / lineHeight));
        List<String> page = new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so blank lines, including those at the end,
        // become empty lines on the page.
        for (String para : text.split("\r?\n", -1)) {
            do {
                // breakText returns how many characters fit within the text width. The do-while
                // still adds one empty line for an empty paragraph.
                int count = para.isEmpty() ? 0 : paint.breakText(para, true, width - 2 * margin, null);
                page.add(para.substring(0, count));
                para = para.substring(count);
                if (page.size() == linesPerPage) {
                    pages.add(page);
                    page = new ArrayList<>();
                }
            } while (!para.isEmpty());
        }
        // Keeps the partial last page. Because of this test, at least one page always exists after
        // openBook.
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }
        pageIndex = 0;
    }

    public void drawPage(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // The first baseline sits one line spacing below the top margin.
        float y = margin + paint.getFontSpacing();
        for (String line : pages.get(pageIndex)) {
            canvas.drawText(line, margin, y, paint);
            y += paint.getFontSpacing();
        }
        // The footer shows the file name and the 1-based page over the total, e.g. "name  3/12",
        // on the bottom margin.
        canvas.drawText(fileName + "  " + (pageIndex + 1) + "/" + pages.size(), margin, height - margin, paint);
    }

    public void prePage() throws IOException {
        firstPage = pageIndex == 0;
        if (!firstPage) {
            pageIndex--;
        }
    }

    public void nextPage() throws IOException {
        lastPage = pageIndex >= pages.size() - 1;
        if (!lastPage) {
            pageIndex++;
        }
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
