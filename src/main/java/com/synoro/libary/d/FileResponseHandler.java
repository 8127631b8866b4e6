/*
 * Runs on the worker thread of BaseAsyncHttpClient: response writes the body, and the returned
 * Runnable carries the same File to onSuccess or onFailure.
 */
package com.synoro.libary.d;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * File download handler: streams the body of a 2xx reply to savePath (making its directories).
 * onFailure gets the file as far as it was written.
 */
public abstract class FileResponseHandler extends HttpHandler {

    private final File file;

    public FileResponseHandler(Context context, String savePath) {
        this.file = new File(savePath);
    }

    public abstract void onSuccess(int statusCode, Header[] headers, File file);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

    @Override
    Runnable response(final int status, final Header[] headers, HttpEntity entity) throws IOException {
        // On a non-2xx status nothing is written, and the file stays as it was.
        if (!isSuccess(status)) {
            return failure(status, headers, statusError(status));
        }
        File dir = file.getParentFile();
        if (dir != null) {
            // The result of mkdirs is not checked. If the directory is missing, FileOutputStream
            // throws and the client calls failure.
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (entity != null) {
                // With no entity the file is created empty.
                entity.writeTo(out);
            }
        }
        return () -> onSuccess(status, headers, file);
    }

    @Override
    Runnable failure(final int status, final Header[] headers, final Throwable error) {
        return () -> onFailure(status, headers, error, file);
    }
}
