/*
 * Static helpers that hand decoding to BitmapTools; decodeFile unwraps the ImageFile and can add a
 * final scale.
 */
package com.synoro.libary.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.synoro.libary.h.BitmapTools;
import com.synoro.libary.image.ImageFile;

/**
 * The bitmap utilities h.BitmapTools under plain names.
 */
public class BitmapUtil {

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapTools.decodeResource(context, resId);
    }

    /**
     * Decodes the file subsampled to about reqWidth x reqHeight; exactly that size when exact.
     */
    public static Bitmap decodeFile(Context context, ImageFile imageFile, int reqWidth, int reqHeight, boolean exact) {
        Bitmap bitmap = BitmapTools.decodeFile(imageFile.getFile(), reqWidth, reqHeight);
        // The scale is skipped after a null decode, so a failed decode returns null either way;
        // with exact false the subsampled bitmap comes back as it is.
        return exact && bitmap != null ? BitmapTools.scale(bitmap, reqWidth, reqHeight) : bitmap;
    }
}
