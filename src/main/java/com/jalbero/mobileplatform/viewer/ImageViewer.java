/*
 * Shows the image file named by the "imagePath" extra, scaled to fit and centred, with one-finger
 * drag and two-finger pinch zoom. onCreate decodes the bitmap, puts it in the ImageView and calls
 * fitImageToScreen to build the starting matrix. onTouch runs a small state machine in mode (0
 * idle, 1 drag, 2 pinch) that changes the shared matrix, and limitZoom keeps the total scale
 * between 0.1 and 4. onDestroy recycles the bitmap and resets the matrix.
 */
package com.jalbero.mobileplatform.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageViewer extends Activity implements View.OnTouchListener {
    /**
     * 0 means idle, 1 dragging with one finger, 2 pinch zooming.
     */
    int mode;
    DisplayMetrics displayMetrics;
    ImageView imageView;
    Matrix matrix;
    /**
     * lastPoint is the finger position at the previous drag event; midPoint is the pinch centre,
     * fixed when the second finger lands; oldDistance is the finger spacing at the previous zoom
     * step.
     */
    PointF lastPoint;
    PointF currentPoint;
    PointF midPoint;
    float oldDistance;

    @Override
    public void finish() {
        super.finish();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        mode = 0;
        lastPoint = new PointF();
        currentPoint = new PointF();
        midPoint = new PointF();

        matrix = new Matrix();
        String imagePath = getIntent().getStringExtra("imagePath");
        setContentView(R.layout.image_viewer);
        imageView = (ImageView) findViewById(R.id.imag);

        BitmapFactory.Options options = new BitmapFactory.Options();
        FileInputStream is;
        try {
            is = new FileInputStream(imagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file leaves the activity open with an empty image and no touch listener.
            return;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        // A failed decode closes the stream and returns before the touch listener is attached, so
        // the screen does not respond.
        if (bitmap == null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(this);
        // 将图片等比例缩放，并显示到屏幕中间
        displayMetrics = new DisplayMetrics();
        // The metrics must be filled in before fitImageToScreen reads them.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        fitImageToScreen();
        imageView.setImageMatrix(matrix);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("ImgView", "On Destry!");
        super.onDestroy();
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        matrix.reset();
        imageView.destroyDrawingCache();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = 1; // 拖动模式
                lastPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event); // 获取第二点触摸点的距离
                // Zoom starts only when the two fingers are more than 10 px apart, and the
                // midpoint is captured once, so every scale step in this pinch uses the same
                // pivot.
                if (spacing(event) > 10f) { // 两点距离足够大时进入缩放模式
                    mode = 2; // 缩放模式
                    calcMidPoint(midPoint, event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger ends dragging or zooming; after a pinch, the finger left down
                // does not drag until all fingers lift and a new ACTION_DOWN arrives.
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                //拖动模式和多点触控
                if (mode == 1) {
                    currentPoint.set(event.getX(), event.getY());
                    // Moves by the change since the last event: from (100,200) to (130,190) shifts
                    // the image by (30,-10).
                    matrix.postTranslate(currentPoint.x - lastPoint.x, currentPoint.y - lastPoint.y);
                    lastPoint.set(currentPoint);
                } else if (mode == 2) {
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        // The scale is relative to the previous step; spacing growing from 200 to
                        // 220 gives 1.1. Updating oldDistance keeps each step incremental.
                        float scale = newDistance / oldDistance;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        oldDistance = newDistance;
                    }
                    limitZoom();
                }
                imageView.setImageMatrix(matrix);
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1; both pointers must be present.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void calcMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }


    /**
     * MSCALE_X stands for the total scale, including the starting fit, because every scale applied
     * is uniform. At 0.08 it scales by 1.25 back to 0.1; at 5 it scales by 0.8 down to 4, both
     * about the pinch midpoint.
     */
    private void limitZoom() {
        float[] values = new float[9];
        matrix.getValues(values);
        if (mode == 2) {
            if (values[Matrix.MSCALE_X] < 0.1f) {
                float scale = 0.1f / values[Matrix.MSCALE_X];
                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            } else if (values[Matrix.MSCALE_X] > 4.0f) {
                float scale = 4.0f / values[Matrix.MSCALE_X];
                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            }
        }
    }


    private void fitImageToScreen() {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        float scaleWidth = ((float) displayMetrics.widthPixels / (float) bitmap.getWidth());
        float scaleHeight = ((float) displayMetrics.heightPixels / (float) bitmap.getHeight());

        // Capping at 1 means the image can shrink to fit but is never enlarged. On a 1080x1920
        // display a 2160x1080 image gives 0.5 and 1.78, so 0.5 is used.
        float fitScale = Math.min(1.0f, Math.min(scaleWidth, scaleHeight));

        if (fitScale < 1.0f) {
            matrix.postScale(fitScale, fitScale);
        }
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Maps the bitmap bounds through the scale so the centring below uses the scaled size,
        // 1080x540 in the example above.
        matrix.mapRect(rectF);

        float translateX = (displayMetrics.widthPixels - rectF.width()) / 2;
        // The example image then moves by (0, 690), which centres it vertically.
        float translateY = (displayMetrics.heightPixels - rectF.height()) / 2;

        matrix.postTranslate(translateX, translateY);
    }
}
