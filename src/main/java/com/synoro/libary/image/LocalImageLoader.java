/*
 * Keeps decoded images in a byte-bounded LruCache keyed by path and size, and runs cache misses on
 * a pool of three daemon threads. loadImage records each view's latest request in pending; a
 * worker decodes through the overridable load and posts back to the main thread, which caches the
 * result and shows it only if no stop() came between, exitEarly is clear and the view still maps
 * to that same request. pauseLock guards paused and exitEarly, and workers block on it before
 * decoding. loadImage must not follow destroy, as the shut-down pool rejects new tasks.
 */
package com.synoro.libary.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.BitmapTools;
import com.synoro.libary.util.LogUtil;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the image of a request's cache file, decoded at the request's size (or the loader's), into
 * a view: from the memory cache at once, else on a worker thread, showing the request's
 * placeholder meanwhile. A view gets only the image of the last request made for it.
 */
public class LocalImageLoader {

    /**
     * Fallback decode size for requests whose own width or height is 0 or less; the public
     * constructor leaves both at 0.
     */
    private final int width;
    private final int height;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * At most three decodes run at once and further tasks queue; daemon threads do not keep the
     * JVM alive.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(3, task -> {
        Thread thread = new Thread(task, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    /** Main thread only, as is generation. */
    private final Map<ImageView, BaseImageRequest> pending = new WeakHashMap<ImageView, BaseImageRequest>();
    /**
     * Bumped by stop(); a result carries the value seen when its load was queued and is dropped if
     * the two differ.
     */
    private int generation;
    private final Object pauseLock = new Object();
    private boolean paused;
    /**
     * volatile because the main thread reads it outside pauseLock when deciding whether to show a
     * result.
     */
    private volatile boolean exitEarly;
    /**
     * Replaced as a whole by setCacheConfig; the constructor calls it, so it is never null.
     */
    private LruCache<String, Bitmap> memory;
    private File downloadDir;

    public LocalImageLoader(Context context) {
        this(context, 0, 0);
    }

    LocalImageLoader(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        setCacheConfig(new CacheConfig(null));
    }

    public void setCacheConfig(CacheConfig config) {
        // LruCache rejects a maximum of 0 or less, so a tiny heap share still gets 1; sizeOf makes
        // the bound a byte count, e.g. a 100x100 ARGB_8888 bitmap counts 40000.
        memory = new LruCache<String, Bitmap>(Math.max(1, config.getMemoryBytes())) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        downloadDir = config.getDir();
    }

    File getDownloadDir() {
        return downloadDir;
    }

    public void loadImage(final BaseImageRequest request, final ImageView view) {
        // A request size of 0 or less falls back to the loader's: a 0x300 request on a 200x200
        // loader decodes at 200x300.
        final int w = request.getWidth() > 0 ? request.getWidth() : width;
        final int h = request.getHeight() > 0 ? request.getHeight() : height;
        // The size is part of the key, so one file shown at two sizes is cached twice, e.g. under
        // "photos/a.jpg@200x300".
        final String key = request.getFile().getPath() + "@" + w + "x" + h;
        Bitmap cached = memory.get(key);
        if (cached != null) {
            // Dropping the view's entry makes any load still running for it fail the identity
            // check, so an older image cannot replace this one later.
            pending.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        // A placeholder of 0 leaves whatever the view already shows.
        if (request.getPlaceholder() != 0) {
            view.setImageResource(request.getPlaceholder());
        }
        // Replaces the view's earlier request, which then fails the check when its result arrives.
        pending.put(view, request);
        final int started = generation;
        // Captured so the result goes into the cache that was current at queue time, even if
        // setCacheConfig swaps memory meanwhile.
        final LruCache<String, Bitmap> cache = memory;
        workers.execute(() -> {
            Bitmap bitmap = null;
            try {
                // False when exitEarly was set before or during the pause; the load is then
                // skipped.
                if (waitWhilePaused()) {
                    bitmap = load(request, w, h);
                }
            } catch (Exception e) {
                // A failed or interrupted decode is only logged; the placeholder stays and nothing
                // is cached.
                LogUtil.printError(e);
            }
            if (bitmap == null) {
                return;
            }
            final Bitmap loaded = bitmap;
            main.post(() -> {
                // Cached even when not shown, so a later request with the same key hits memory;
                // both steps run on the main thread, which owns pending and generation.
                cache.put(key, loaded);
                if (started == generation && !exitEarly && pending.get(view) == request) {
                    pending.remove(view);
                    view.setImageBitmap(loaded);
                }
            });
        });
    }

    /**
     * Worker thread: the decoded image, or null.
     */
    protected Bitmap load(BaseImageRequest request, int width, int height) throws Exception {
        // This default decodes from the request's file only; OnlineImageLoader overrides it to
        // download first.
        return BitmapTools.decodeFile(request.getFile(), width, height);
    }

    private boolean waitWhilePaused() throws InterruptedException {
        synchronized (pauseLock) {
            // A loop rather than a single wait, so a spurious wakeup or a notify that leaves
            // paused set keeps the worker waiting.
            while (paused && !exitEarly) {
                pauseLock.wait();
            }
            return !exitEarly;
        }
    }

    /**
     * While paused, loads wait before they start.
     */
    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            // notifyAll wakes every waiting worker so each re-checks both flags.
            pauseLock.notifyAll();
        }
    }

    /**
     * While set, loads not yet started are dropped and finished ones are not shown.
     */
    public void setExitEarly(boolean exitEarly) {
        synchronized (pauseLock) {
            // Setting it also releases workers held by a pause; they return without loading.
            this.exitEarly = exitEarly;
            pauseLock.notifyAll();
        }
    }

    /**
     * Empties the memory cache; the images stay in their cache files.
     */
    public void flush() {
        memory.evictAll();
    }

    /**
     * Forgets the loads under way: their images are not shown.
     */
    public void stop() {
        generation++;
        // Clearing pending also makes results still queued fail the view check; views keep their
        // current image.
        pending.clear();
    }

    public void destroy() {
        stop();
        flush();
        // shutdownNow interrupts running workers (one waiting on pauseLock ends in an
        // InterruptedException, which is logged) and drops queued tasks.
        workers.shutdownNow();
    }
}
