package com.synoro.libary.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.synoro.libary.h.a_2;
import com.synoro.libary.image.ImageFile;

/**
 * The bitmap utilities h.a_2 under plain names.
 */
public class BitmapUtil {

    public static Bitmap decodeResource(Context context, int resId) {
        return a_2.a(context, resId);
    }

    /**
     * Decodes the file subsampled to about reqWidth x reqHeight; exactly that size when exact.
     */
    public static Bitmap decodeFile(Context context, ImageFile imageFile, int reqWidth, int reqHeight, boolean exact) {
        Bitmap bitmap = a_2.decodeFile(imageFile.getFile(), reqWidth, reqHeight);
        return exact && bitmap != null ? a_2.b(bitmap, reqWidth, reqHeight) : bitmap;
    }
}
