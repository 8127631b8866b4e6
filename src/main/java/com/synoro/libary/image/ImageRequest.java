/*
 * Adds no members; its one constructor hands the file straight on to BaseImageRequest.
 */
package com.synoro.libary.image;

import com.synoro.libary.f.BaseImageRequest;

import java.io.File;

/**
 * The image request BaseImageRequest under its plain name.
 */
public class ImageRequest extends BaseImageRequest {

    public ImageRequest(File file) {
        super(file);
    }
}
