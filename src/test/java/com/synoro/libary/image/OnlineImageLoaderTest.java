/*
 * Checks the online image fetcher end to end under native graphics, so bitmaps, PNG encoding and
 * decoding are real. A local HttpServer serves a red 64x48 PNG and counts fetches, and a
 * BaseImageRequest loads it into a RecyclingImageView created from a minimal host activity. The
 * view shows a placeholder at once, then the image scaled to the requested 16x12, and the same
 * scaled image is written to the request's cache file. A second load into another view must return
 * the very same Bitmap without a new fetch, and no ".part" file may remain.
 */
package com.synoro.libary.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.synoro.libary.activity.AbstractApplication;
import com.synoro.libary.activity.AbstractFragmentActivity;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.ui.RecyclingImageView;
import com.telvivio.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineImageLoaderTest {

    /**
     * A host activity that leaves the base class's setup hooks empty.
     */
    public static class HostActivity extends AbstractFragmentActivity {
        @Override
        protected void initUI() {
        }

        @Override
        protected void initHeadView() {
        }

        @Override
        protected void initListener() {
        }

        @Override
        protected void initData() {
        }

        @Override
        public File getCacheDir() {
            // activity.getCacheDir() thus resolves to the application's cache dir, which holds the
            // cache file built below and is searched for ".part" files.
            return getApplicationContext().getCacheDir();
        }

        @Override
        public String getPageName() {
            return "host";
        }

        @Override
        public int fragmentRoot() {
            return android.R.id.content;
        }
    }

    private static Bitmap shown(ImageView view) {
        // Null when the view has no drawable or one that is not a BitmapDrawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void fetchesByUrlIntoTheCacheFileAndTheView() throws Exception {
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        final AtomicInteger fetches = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        try {
            HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
            File cacheFile = new File(activity.getCacheDir(), "users/-1234");
            BaseImageRequest request = new BaseImageRequest(cacheFile);
            request.setSize(16, 12);
            request.setCompressFormat(Bitmap.CompressFormat.PNG);
            request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/img.png");
            request.setPlaceholder(R.drawable.ic_launcher);
            RecyclingImageView view = new RecyclingImageView(activity);

            activity.getOnlineImageFetcher().loadImage(request, view);
            // The placeholder is set synchronously, before any fetch can have returned.
            assertTrue(view.getDrawable() != null);
            Bitmap placeholder = shown(view);
            // Compares by identity: the loop ends once the view shows a bitmap other than the
            // placeholder, or after about 5 s.
            for (int i = 0; i < 200 && (shown(view) == null || shown(view) == placeholder); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Bitmap bitmap = shown(view);
            // 64x48 scaled to 16x12 keeps the 4:3 ratio, and the centre pixel (8, 6) must still be
            // red.
            assertEquals(16, bitmap.getWidth());
            assertEquals(12, bitmap.getHeight());
            assertEquals(Color.RED, bitmap.getPixel(8, 6));
            // The cache file holds the scaled 16-wide image, not the 64x48 original.
            Bitmap cached = com.synoro.libary.h.BitmapTools.decodeFile(activity, cacheFile);
            assertEquals(16, cached.getWidth());
            assertEquals(Color.RED, cached.getPixel(8, 6));

            // a second view of the same image gets it from memory, at once, without a fetch
            ImageView other = new ImageView(activity);
            activity.getOnlineImageFetcher().loadImage(request, other);
            // Same instance means it came from memory; the fetch count of 1 confirms no second
            // request was made.
            assertTrue(shown(other) == bitmap);
            assertEquals(1, fetches.get());
            // Only the cache dir itself is listed, for names ending in ".part".
            assertEquals(0, activity.getCacheDir().list((dir, name) -> name.endsWith(".part")).length);
        } finally {
            server.stop(0);
        }
    }
}
