/*
 * Overrides the worker-thread load hook, so results still pass through LocalImageLoader's memory
 * cache and view checks. A missing cache file with a URL is downloaded to a temporary .part file,
 * decoded, re-encoded into that file and moved onto the cache file.
 */
package com.synoro.libary.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.BitmapTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Image loader for URL images: an image whose cache file is missing is downloaded, decoded at the
 * requested size and written to its cache file in the request's format.
 */
public class OnlineImageLoader extends LocalImageLoader {

    public OnlineImageLoader(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected Bitmap load(BaseImageRequest request, int width, int height) throws Exception {
        File file = request.getFile();
        // An existing cache file is decoded as it is, without looking at the URL; with no URL a
        // missing file also goes to the plain decode.
        if (file.exists() || request.getUrl() == null) {
            return super.load(request, width, height);
        }
        File dir = getDownloadDir() != null ? getDownloadDir() : file.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        // createTempFile gives each download a unique name, so concurrent workers fetching the
        // same image do not clash.
        File part = File.createTempFile("image", ".part", dir);
        try {
            URLConnection connection = new URL(request.getUrl()).openConnection();
            // 10 s to connect and 30 s between reads before the download fails with an exception.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                // REPLACE_EXISTING is needed because createTempFile has already created the empty
                // file, which Files.copy would otherwise refuse.
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Bitmap bitmap = BitmapTools.decodeFile(part, width, height);
            if (bitmap != null) {
                try (OutputStream out = new FileOutputStream(part)) {
                    // The downloaded bytes are overwritten with the resized image at quality 90 in
                    // the request's format, so the cache file holds the decoded size.
                    bitmap.compress(request.getFormat(), 90, out);
                }
                file.getAbsoluteFile().getParentFile().mkdirs();
                // When decoding gives null no cache file is written, and the next load downloads
                // again.
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return bitmap;
        } finally {
            // After a successful move the temporary file is gone and this does nothing; otherwise
            // it removes the leftover.
            part.delete();
        }
    }
}
