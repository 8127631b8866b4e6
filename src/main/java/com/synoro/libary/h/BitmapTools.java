/*
 * Static helpers around BitmapFactory and Bitmap. The file decoder reads each file twice: a first
 * pass gets the bounds, and a second decodes at the chosen sample size.
 */
package com.synoro.libary.h;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap utilities.
 */
public class BitmapTools {

    /**
     * Decodes a drawable resource.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Decodes an image file; null when it is missing or not an image.
     */
    public static Bitmap decodeFile(Context context, File file) {
        // Passing 0 and 0 decodes at full size.
        return decodeFile(file, 0, 0);
    }

    /**
     * The bitmap scaled to width x height.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // The true flag asks for filtering, which smooths the scaled image.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * True when the bitmap can be drawn (not null, not recycled).
     */
    public static boolean isUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Decodes an image file subsampled by the largest power of two that keeps it at least
     * reqWidth x reqHeight (0: full size); null when it is missing or not an image.
     */
    public static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass returns no bitmap and only fills outWidth and outHeight, which are -1
        // for a file that is not an image. The loop then does not run, and the second decode
        // returns null.
        decode(file, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Example: a 4000x3000 image with 1000x700 requested. Sample 2 keeps 2000x1500 and
            // sample 4 keeps 1000x750, but sample 8 would give 500 wide, so 4 is used.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(file, options);
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) {
        // Each call opens its own stream, because the bounds pass has consumed the first one.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
