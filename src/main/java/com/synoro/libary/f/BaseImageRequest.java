/*
 * Only holds the settings of one load, with no logic of its own. Its fields are package-visible,
 * so code in this package can read them directly. Until the setters run, width and height are 0,
 * the format is JPEG, the placeholder is 0 and the URL is null.
 */
package com.synoro.libary.f;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One image load: the cache file the image is kept in, the size it is decoded at, the format the
 * cache file is written in, the URL it comes from and the placeholder shown meanwhile.
 */
public class BaseImageRequest {

    /**
     * Fixed at construction; every other setting can change later.
     */
    final File file;
    int width;
    int height;
    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    String url;
    int placeholder;

    public BaseImageRequest(File file) {
        this.file = file;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlaceholder(int placeholderResId) {
        this.placeholder = placeholderResId;
    }

    public File getFile() {
        return file;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public int getPlaceholder() {
        return placeholder;
    }
}
