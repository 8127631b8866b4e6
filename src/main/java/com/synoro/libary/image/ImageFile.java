/*
 * Holds one File, fixed at construction, for BitmapUtil.decodeFile to unwrap.
 */
package com.synoro.libary.image;

import java.io.File;

/**
 * An image file on disk, as BitmapUtil.decodeFile takes it.
 */
public class ImageFile {

    private final File file;

    public ImageFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
