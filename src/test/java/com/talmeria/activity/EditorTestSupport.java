/*
 * Helpers shared by the editor, lyric crop and recorder tests. openEditor copies a song from the
 * local server into the main activity's saved folder, starts the editor the way the app does, and
 * waits until the editor's waveform and player are ready. started polls until the app has asked to
 * start a given activity, which may happen after background work.
 */
package com.talmeria.activity;

import static com.talmeria.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talmeria.MediaTestSupport;
import com.talmeria.model.MediaBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Test support: a song of the local server downloaded and opened in the editor, as a ring list's crop button does. */
final class EditorTestSupport {
    private EditorTestSupport() {}

    static TalmeRiaActivity openEditor(MainActivity main, String songName) throws Exception {
        MediaBean song = MediaTestSupport.song(songName);
        // The file is named after the song plus .mp3. An earlier copy is replaced, so every run
        // starts from the same file.
        File file = new File(main.getSavedDir(), song.name + ".mp3");
        try (InputStream in = new URL(song.musicUrl).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The editor reads the local path set here, not the music URL.
        song.setSrcPath(file.getAbsolutePath());
        TalmeRiaActivity.lancher(main, song, null);
        TalmeRiaActivity editor = Robolectric.buildActivity(TalmeRiaActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The waveform and the player get ready later, hence the wait before returning.
        waitUntil("the song in the editor", () -> editor.mWaveformView.isInitialized() && editor.mPlayer != null);
        return editor;
    }

    /** The activity of that class the app has asked to start, once it has. */
    static Intent started(Class<?> activity) throws InterruptedException {
        // A one-slot array lets the lambda hand the found intent back to this method.
        final Intent[] next = new Intent[1];
        waitUntil(activity.getSimpleName() + " started", () -> {
            // Each poll removes one started intent from the queue, so intents for other classes
            // that were started first are dropped on the way.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent().getClassName().equals(activity.getName());
        });
        return next[0];
    }
}
