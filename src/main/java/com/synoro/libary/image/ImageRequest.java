package com.synoro.libary.image;

import android.graphics.Bitmap;

import com.synoro.libary.f.d;

import java.io.File;

/**
 * The image request f.d under its plain name.
 */
public class ImageRequest extends d {

    public ImageRequest(File file) {
        super(file);
    }

    public void setSize(int width, int height) {
        a(width, height);
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        a(format);
    }

    public void setUrl(String url) {
        c(url);
    }
}
