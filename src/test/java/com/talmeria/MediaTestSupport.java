/*
 * install registers two Robolectric hooks. The first turns each (file descriptor, offset) pair
 * into a string key and keeps the descriptor under that key. The second reads the source's string
 * back by reflection and derives the duration from it, reading the descriptor from its offset,
 * downloading a URL, or opening a path. install therefore has to run before the code under test
 * sets its data sources. The other helpers find a song through the server's search and record the
 * texts a view draws on a Canvas that captures drawText calls.
 */
package com.talmeria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.talmeria.libary.CheapSoundFile;
import com.talmeria.model.MediaBean;
import com.talmeria.util.Config;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test support for the lyric and recording screens. Robolectric's MediaPlayer learns how long each
 * source plays from its MP3 frames, read with the app's CheapSoundFile: a file, a URL of the local
 * server, or an open file from a byte offset on (Robolectric drops the length given with an open
 * file, so that plays to the file's end). A source that holds no MP3 can't be played.
 */
public final class MediaTestSupport {
    /**
     * Filled by the descriptor transform and read back by durationOf(String) when a key matches.
     */
    private static final Map<String, FileDescriptor> descriptors = new ConcurrentHashMap<>();

    private MediaTestSupport() {}

    public static void install() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            // The key combines the descriptor's identity and the offset, so one descriptor opened
            // at two offsets gives two keys, such as "fd12345@0" and "fd12345@4096".
            String key = "fd" + System.identityHashCode(fd) + "@" + offset;
            descriptors.put(key, fd);
            return key;
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int duration = durationOf(name(source));
            // A zero duration becomes null, which marks the source as unplayable; the 0 passed
            // with a real duration is the preparation delay.
            return duration > 0 ? new ShadowMediaPlayer.MediaInfo(duration, 0) : null;
        });
    }

    /** Milliseconds of MP3 audio in the file, 0 when it holds none. */
    public static int durationOf(File file) {
        try {
            CheapSoundFile sound = CheapSoundFile.create(file.getAbsolutePath(), null);
            return sound == null ? 0
                    : (int) ((long) sound.getNumFrames() * sound.getSamplesPerFrame() * 1000 / sound.getSampleRate());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The song of that name as the app reads it from the local server's song search. */
    public static MediaBean song(String name) throws Exception {
        // Asks for the first result page and returns the first bean whose name matches exactly; if
        // none does, the test fails with an AssertionError.
        String url = Config.GET_SEARCH_KMUSIC_URL() + "?page=1&key=" + URLEncoder.encode(name, "UTF-8");
        try (InputStream in = new URL(url).openStream()) {
            for (MediaBean bean : MediaBean.getRingBeansBeans(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                if (bean.name.equals(name)) {
                    return bean;
                }
            }
        }
        throw new AssertionError("no song " + name);
    }

    /** The texts a view draws, in order, with the colour of each. */
    public static List<String[]> drawnTexts(View view) {
        final List<String[]> texts = new ArrayList<>();
        // At least 1×1, since createBitmap rejects a zero size and a view that has not been laid
        // out reports 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only this drawText overload is captured; the others draw on the bitmap as usual.
                // Each entry holds the text, the colour in hex and the baseline y.
                texts.add(new String[] {text, Integer.toHexString(paint.getColor()), String.valueOf(y)});
            }
        };
        view.draw(canvas);
        return texts;
    }

    /** The texts a view draws, in order. */
    public static List<String> rows(View view) {
        List<String> rows = new ArrayList<>();
        for (String[] text : drawnTexts(view)) {
            rows.add(text[0]);
        }
        return rows;
    }

    /** The first text a view draws in that colour, or null. */
    public static String drawnIn(View view, int color) {
        for (String[] text : drawnTexts(view)) {
            // The hex strings are compared, so the caller's colour must carry the same alpha; for
            // example, 0xFFFF0000 gives "ffff0000".
            if (text[1].equals(Integer.toHexString(color))) {
                return text[0];
            }
        }
        return null;
    }

    private static String name(DataSource source) {
        try {
            // DataSource keeps its source string in a private field, so it is read by reflection.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int durationOf(String source) {
        try {
            byte[] bytes;
            FileDescriptor fd = descriptors.get(source);
            if (fd != null) {
                // Reads from the offset to the file's end, whatever length the caller gave.
                FileChannel channel = new FileInputStream(fd).getChannel();
                long offset = Long.parseLong(source.substring(source.indexOf('@') + 1));
                // The size is clamped at 0 for an offset past the end, and the read loop stops
                // once the buffer is full or a read returns nothing.
                ByteBuffer buffer = ByteBuffer.allocate((int) Math.max(0, channel.size() - offset));
                while (buffer.hasRemaining() && channel.read(buffer, offset + buffer.position()) > 0) {
                }
                bytes = buffer.array();
            } else if (source.startsWith("http")) {
                try (InputStream in = new URL(source).openStream()) {
                    bytes = in.readAllBytes();
                }
            } else {
                return durationOf(new File(source.replaceFirst("^file://", "")));
            }
            // The bytes are written to a temporary file because CheapSoundFile only reads from a
            // path; the finally block deletes it either way.
            File copy = File.createTempFile("media", ".mp3");
            try {
                Files.write(copy.toPath(), bytes);
                return durationOf(copy);
            } finally {
                copy.delete();
            }
        } catch (Exception e) {
            // Any read or parse failure counts as no audio.
            return 0;
        }
    }
}
