/*
 * Displays pages without animation. The caller supplies the front and back bitmaps, onDraw paints
 * the front at the origin, and on a touch release the back page is copied into the front bitmap so
 * the new page shows. The touch point is set separately and only decides the direction.
 */
package com.jalbero.mobileplatform.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the current page bitmap; a finished drag shows the page being turned to.
 */
public class PageView extends View {

    private int width;
    private int height;
    private Bitmap current;
    private Bitmap next;
    private float touchX;

    public PageView(Context context, int w, int h) {
        super(context);
        width = w;
        height = h;
    }

    public void setScreenSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setBitmaps(Bitmap front, Bitmap back) {
        current = front;
        next = back;
    }

    public void stopAnimation() {
    }

    public void setTouchPoint(float x, float y) {
        touchX = x;
    }

    /** A press on the left half turns back (drag to the right). */
    public boolean isDragToRight() {
        return touchX < width / 2f;
    }

    public boolean handleTouch(MotionEvent event) {
        // The copy overwrites the caller's front bitmap in place, so that bitmap must be mutable
        // and set. It is skipped when back is the same object, since that page is already showing.
        if (event.getAction() == MotionEvent.ACTION_UP && next != null && next != current) {
            current.eraseColor(0);
            new Canvas(current).drawBitmap(next, 0, 0, null);
            invalidate();
        }
        // Always consumes the event.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current != null) {
            canvas.drawBitmap(current, 0, 0, null);
        }
    }
}
