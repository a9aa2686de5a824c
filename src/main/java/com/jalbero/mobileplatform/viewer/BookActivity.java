/*
 * Full-screen book reader that draws pages of the file named in the intent extras with BookReader
 * and shows them in a PageView that animates page turns. onCreate sizes two off-screen bitmaps to
 * the display, opens the book and draws the first page onto the front bitmap. A press near the top
 * or bottom edge redraws the current page on the front bitmap, moves the reader one page in the
 * drag direction and draws that page on the back bitmap, then PageView gets the event. A watermark
 * overlay is added on creation and removed in onDestroy, and screen capture is blocked while
 * PlatformApp.loginCount is 0.
 */
package com.jalbero.mobileplatform.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import java.io.IOException;

/**
 * 书籍阅读界面 Activity
 */

@SuppressLint("WrongCall")
public class BookActivity extends Activity {

    private PageView pageView;
    /**
     * The front bitmap holds the page being turned away from and the back bitmap the page being
     * turned to; each canvas below draws into its matching bitmap.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private Canvas frontCanvas;
    private Canvas backCanvas;
    /**
     * Defines the 300-pixel top and bottom bands in which a press starts a page turn.
     */
    private int screenHeight;
    private BookReader reader;
    private String path = "";
    private String fileName;
    private WindowManager windowManager;
    private WaterMarkView waterMarkView = null;
    private Toast toast = null;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// Android中隐藏标题和状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (PlatformApp.loginCount == 0) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        fileName = intent.getStringExtra("name");
        // The returned overlay can be null, which is why onDestroy checks it before removing it.
        waterMarkView = WaterMarkView.showOver(this, intent);
        windowManager = getWindowManager();
        int w, h;
        Display display = getWindowManager().getDefaultDisplay();
        w = display.getWidth();
        screenHeight = display.getHeight();
        h = display.getHeight();
        Log.i("BookView", "宽高:" + w + "-" + h);
        // Both bitmaps match the full display and use 4 bytes per pixel, so a 1080x1920 screen
        // takes about 8.3 MB for each one.
        frontBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frontCanvas = new Canvas(frontBitmap);
        backCanvas = new Canvas(backBitmap);

        reader = new BookReader(w, h);
        reader.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.bg2));
        context = BookActivity.this;
        try {
            reader.setFileName(fileName);
            pageView = new PageView(this, w, h);
            pageView.setScreenSize(w, h);
            this.setContentView(pageView);
            reader.openBook(path);
            // Before any touch the first page is handed in as both bitmaps, so there is no
            // separate back page yet.
            reader.drawPage(frontCanvas);
            pageView.setBitmaps(frontBitmap, frontBitmap);
            pageView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v == pageView) {

                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            // Only presses within 300 px of an edge set up a turn; on a
                            // 1920-pixel-high screen that means y < 300 or y > 1620. Presses in
                            // the middle skip this setup but still reach handleTouch.
                            if (event.getY() < 300 || event.getY() > screenHeight - 300) {
                                Log.i("BookView", "MotionEvent ACTION_DOWN");
                                pageView.stopAnimation();
                                // The touch point must be set before isDragToRight is asked,
                                // because PageView decides the direction from it.
                                pageView.setTouchPoint(event.getX(), event.getY());
                                // Redraws the current page on the front bitmap so the turn starts
                                // from the page shown now, before the reader moves.
                                reader.drawPage(frontCanvas);
                                boolean isRight = pageView.isDragToRight();
                                if (isRight) {
                                    try {
                                        reader.prePage();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The reader has already moved when this is checked; at the
                                    // first page the toast is shown and false is returned, so
                                    // handleTouch is skipped and no turn starts. Cancelling the
                                    // previous toast keeps quick taps from queueing messages.
                                    if (reader.isFirstPage()) {
                                        if (toast != null) {
                                            toast.cancel();
                                        }
                                        toast = Toast.makeText(context, "已经是第一页", Toast.LENGTH_SHORT);
                                        toast.show();
                                        return false;
                                    }
                                    reader.drawPage(backCanvas);
                                } else {
                                    try {
                                        reader.nextPage();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (reader.isLastPage()) {
                                        if (toast != null) {
                                            toast.cancel();
                                        }
                                        toast = Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT);
                                        toast.show();
                                        return false;
                                    }
                                    reader.drawPage(backCanvas);
                                }
                                // Only now does PageView get two different bitmaps to animate
                                // between.
                                pageView.setBitmaps(frontBitmap, backBitmap);
                            }
                        }
                        // Move and up events, and presses outside the edge bands, all go straight
                        // to PageView.
                        return pageView.handleTouch(event);
                    } else {
                        return false;
                    }
                }

            });

        } catch (Exception e) {
            // context was assigned before the try block, so it is set even when opening the book
            // fails.
            Toast.makeText(context, getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waterMarkView != null) {
            // The overlay lives in the window manager, not in the content view, so it has to be
            // taken out there.
            windowManager.removeView(waterMarkView);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        // Returns false for every key, including Back after it finishes the activity.
        return false;
    }

}
