package android.support.v4.h;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileNotFoundException;

/**
 * Loads a bitmap off the main thread and reports the outcome to the print layout callback:
 * finished, failed or cancelled.
 */
class g extends AsyncTask {
    final f e;
    final CancellationSignal a;
    final PrintAttributes b;
    final PrintAttributes c;
    final PrintDocumentAdapter.LayoutResultCallback d_3;

    g(f owner, CancellationSignal cancellationSignal, PrintAttributes oldAttributes, PrintAttributes newAttributes, PrintDocumentAdapter.LayoutResultCallback callback) {
        super();

        this.e = owner;
        this.a = cancellationSignal;
        this.b = oldAttributes;
        this.c = newAttributes;
        this.d_3 = callback;
    }

    protected Object doInBackground(Object[] params) {
        return this.a((Uri[])params);
    }

    protected void onCancelled(Object result) {
        this.b((Bitmap)result);
    }

    protected void onPostExecute(Object result) {
        this.a((Bitmap)result);
    }

    protected void onPreExecute() {
        this.a.setOnCancelListener(new h(this));
    }

    protected Bitmap a(Uri ... uris) {
        Bitmap bitmap;
        try {
            // A missing file yields null, which the post-execute step reports as a layout failure
            // instead of throwing.
            bitmap = d.access$2400(this.e.g, this.e.d_3, 3500);
        } catch (FileNotFoundException ex) {
            return null;
        }

        return bitmap;
    }

    protected void a(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Stored on the owner even when null, before the callback is told anything.
        this.e.b = bitmap;
        if(bitmap != null) {
            // Content type 1 is the photo type; the result is always a single page.
            PrintDocumentInfo info = (new PrintDocumentInfo.Builder(this.e.c)).setContentType(1).setPageCount(1).build();
            // Layout counts as changed only when the old and new attributes differ.
            boolean changed = !this.b.equals(this.c);
            this.d_3.onLayoutFinished(info, changed);
        } else {
            this.d_3.onLayoutFailed(null);
        }

    }

    protected void b(Bitmap bitmap) {
        // The cancel path ignores the bitmap and does not store it on the owner.
        this.d_3.onLayoutCancelled();
    }
}
