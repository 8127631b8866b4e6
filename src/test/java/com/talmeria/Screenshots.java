/*
 * Captures a window with PixelCopy into an ARGB bitmap the size of its decor view and writes that
 * bitmap as a PNG, creating parent directories first. The activity overload only passes on its
 * window.
 */
package com.talmeria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** Screenshots of an activity's window under Robolectric's native graphics, written as PNG. */
public final class Screenshots {
    private Screenshots() {}

    public static File write(Activity activity, File file) throws IOException {
        return write(activity.getWindow(), file);
    }

    /** A window's screenshot, such as a dialog's. */
    public static File write(Window window, File file) throws IOException {
        // Idling first lets pending layout and drawing run, so the decor view has its size.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = window.getDecorView();
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // -1 stands for no callback yet; the callback is posted to the main looper, so it arrives
        // only with the next idle.
        AtomicInteger result = new AtomicInteger(-1);
        PixelCopy.request(window, bitmap, result::set, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        // Any result other than SUCCESS fails, including -1 when the callback never ran.
        if (result.get() != PixelCopy.SUCCESS) {
            throw new IOException("PixelCopy result " + result.get());
        }
        // The absolute file is used so that a bare relative name still has a parent directory to
        // create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
