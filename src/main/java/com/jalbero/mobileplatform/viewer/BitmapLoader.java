/*
 * Decodes a file or a resource in two passes. A bounds-only pass fills outWidth and outHeight in
 * the options, sampleSize picks a power-of-two reduction from them, and a second pass decodes the
 * pixels at that reduction.
 */
package com.jalbero.mobileplatform.viewer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images scaled down (power of two) to about the requested size; null when decoding fails.
 */
public class BitmapLoader {

    public static Bitmap decodeFile(String path, int reqW, int reqH) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This pass returns no bitmap; it only fills in the image dimensions.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = sampleSize(o, reqW, reqH);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    public static Bitmap decodeResource(Resources res, int resId, int reqW, int reqH) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, o);
        o.inSampleSize = sampleSize(o, reqW, reqH);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, o);
    }

    private static int sampleSize(BitmapFactory.Options o, int reqW, int reqH) {
        int size = 1;
        // Doubles while the image halved once more would still cover the request on both axes.
        // E.g. 4000x3000 for 1000x700: 2 gives 2000x1500, 4 gives 1000x750, and 8 would give 500 <
        // 1000, so the result is 4. A zero or negative request keeps 1.
        while (reqW > 0 && reqH > 0 && o.outWidth / (size * 2) >= reqW && o.outHeight / (size * 2) >= reqH) {
            size *= 2;
        }
        return size;
    }
}
