/*
 * Drives the ring editor, TalmeRiaActivity, end to end under Robolectric. setUp builds a
 * MainActivity, and each test reaches the editor as a user would: through the music library's crop
 * action (openOnlineRing), or through TalmeRiaActivity.lancher with an MP3 that TestAudio writes
 * to storage (openLocalFile). The test then works markers, buttons, dialogs and the time picker
 * while reading the editor's fields. startedEditor tells ShadowMediaPlayer the file's length
 * before the activity is built, because the shadow player only knows durations it is given. Time
 * moves only when advance or an idle call runs the main looper, so timed label updates and
 * playback positions are checked right after those calls.
 */
package com.talmeria.activity;

import static com.talmeria.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.crop.MarkerView;
import com.talmeria.fragment.AudioEqualizerFragment;
import com.talmeria.fragment.LoginDialogFragment;
import com.talmeria.fragment.MusicOnlineFragment;
import com.talmeria.fragment.TimeSelectDialogFragment;
import com.talmeria.libary.CheapSoundFile;
import com.talmeria.model.MediaBean;
import com.talmeria.server.TestAudio;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;
import com.telvivio.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

/**
 * The ring editor on an MP3: a ring of the music library (downloaded by the row's crop action, as
 * the online lists do) or a local file (as the local lists open theirs).
 */
@RunWith(RobolectricTestRunner.class)
public class TalmeRiaActivityTest {
    /** MP3 frames a second in the test files: 22050 Hz, 576 samples a frame */
    private static final double FRAMES_PER_SECOND = 22050 / 576.0;

    /**
     * Used to read the intents the activities start and to query the content resolver for saved
     * crops.
     */
    private Application app;
    /**
     * The host screen that launches the editor; online rings are downloaded into its saved
     * directory.
     */
    private MainActivity main;

    /**
     * Each test gets its own server, so uploads from one test never show up in another's
     * uploadedBy list.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void setUp() throws Exception {
        // Set before MainActivity is built, so anything checked while the activity starts, and
        // every file written under external storage later, sees a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Built fresh for every test; the editors opened later are all started through this
        // instance.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }


    // ----- jobs

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensADownloadedRingWithItsWaveformAndTheMarkersAtStartAndEnd() throws Exception {
        // The first row of the music library, the newest music, downloaded and opened.
        TalmeRiaActivity editor = openOnlineRing();

        // The download lands directly in the main screen's saved directory, not in a subfolder.
        File ring = new File(editor.mediaBean.getSrcPath());
        assertEquals(new File(main.getSavedDir()), ring.getParentFile());
        assertEquals(editor.mediaBean.name, ((TextView) editor.findViewById(R.id.ring_name)).getText().toString());
        // the newest music, 雪落无声: the server's 30 s tune, all of it in the waveform and selected
        assertEquals(30, editor.mediaBean.duration);
        // Frame count over about 38.28 frames a second gives the length: 30 s is about 1148
        // frames, and the 0.2 s tolerance allows roughly 8 frames either way.
        assertEquals(30.0, editor.mSoundFile.getNumFrames() / FRAMES_PER_SECOND, 0.2);
        // mMaxPos is the last pixel of the whole file at the current zoom.
        assertEquals(editor.mWaveformView.maxPos(), editor.mMaxPos);
        // drawn selected as far as the file goes (288 pixels of the screen's 320), nothing after
        View waveform = editor.mWaveformView;
        // Needs the NATIVE graphics mode on this test, so draw fills real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(waveform.getWidth(), waveform.getHeight(), Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(bitmap));
        // Pixel 100 lies inside the selection from 0 to 288, so it carries the selected colour.
        assertEquals(editor.getResources().getColor(R.color.waveform_selected), bitmap.getPixel(100, waveform.getHeight() / 2));
        // Ten pixels past the file's end nothing is drawn, so the pixel stays transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(editor.mMaxPos + 10, waveform.getHeight() / 2));
        assertEquals(0, editor.mStartPos);
        assertEquals(editor.mWaveformView.secondsToPixels(30), editor.mEndPos);
        assertEquals(editor.mEndPos, editor.mWaveformView.getEnd());
        // Markers are placed on screen at their waveform pixel minus the scroll offset mOffset.
        assertEquals(editor.mEndPos - editor.mOffset, ((AbsoluteLayout.LayoutParams) editor.mEndMarker.getLayoutParams()).x);
        // With no scroll, x = -width puts the start marker's right edge exactly on pixel 0.
        assertEquals(-editor.mStartMarker.getWidth(), ((AbsoluteLayout.LayoutParams) editor.mStartMarker.getLayoutParams()).x);
        // The time labels are read only after 200 ms of main-looper time, the same wait pickTime
        // uses after confirming.
        advance(200);
        assertEquals("00:00", editor.mStartText.getText().toString());
        assertEquals("00:30", editor.mEndText.getText().toString());
    }

    @Test
    public void selectsByMarkersZoomNudgesPlaybackPositionAndPickedTimes() throws Exception {
        // A 20 s local tune opens with the whole file selected, so the end marker sits on the last
        // pixel.
        TalmeRiaActivity editor = openLocalFile(localMp3("选段", 20), "选段");
        assertEquals(editor.mMaxPos, editor.mEndPos);
        // Kept to check the one-pixel nudge of the end marker further on.
        int end = editor.mEndPos;

        // drag the start marker 48 pixels right: 5 s at this zoom
        drag(editor.mStartMarker, 100, 100 + 48);
        // At 288 pixels for 30 s the zoom is 9.6 pixels a second, so 48 pixels is exactly 5 s.
        assertEquals(48, editor.mStartPos);
        advance(200);
        assertEquals("00:05", editor.mStartText.getText().toString());

        // the +/- buttons move the marker touched last
        editor.findViewById(R.id.add).performClick();
        // Each press moves the last-touched marker by one pixel: 48 becomes 49.
        assertEquals(49, editor.mStartPos);
        // A touch with no movement leaves the end marker where it is but makes it the marker
        // touched last.
        drag(editor.mEndMarker, 200, 200);
        editor.findViewById(R.id.sub).performClick();
        // The minus button now moves the end marker, one pixel left.
        assertEquals(end - 1, editor.mEndPos);

        // zooming in doubles the pixels, the times stay
        int max = editor.mMaxPos;
        editor.findViewById(R.id.zoom_in).performClick();
        // One zoom step doubles every pixel position, so the start at 49 becomes 98.
        assertEquals(2 * max, editor.mMaxPos);
        assertEquals(98, editor.mStartPos);
        editor.findViewById(R.id.zoom_out).performClick();
        assertEquals(max, editor.mMaxPos);
        // Zooming back out halves the positions again, back to 49 exactly.
        assertEquals(49, editor.mStartPos);
        advance(200);
        // 49 pixels is about 5.1 s, which is still shown as whole seconds, 00:05.
        assertEquals("00:05", editor.mStartText.getText().toString());

        // start and end at the playback position
        editor.findViewById(R.id.play).performClick();
        // 3 s of playback starting from the start marker.
        advance(3000);
        editor.findViewById(R.id.set_start).performClick();
        // Expected position: the start marker's time plus the 3000 ms played, back in pixels; the
        // 1-pixel tolerance covers rounding in both conversions.
        int msec = editor.mWaveformView.pixelsToMillisecs(49) + 3000;
        assertEquals(editor.mWaveformView.millisecsToPixels(msec), editor.mStartPos, 1);
        advance(4000);
        editor.findViewById(R.id.mark_end).performClick();
        // Four more seconds on; marking the end also stops the player, as the next line asserts.
        assertEquals(editor.mWaveformView.millisecsToPixels(msec + 4000), editor.mEndPos, 1);
        assertFalse(editor.mPlayer.isPlaying());
        advance(200);
        // About 5.1 + 3 = 8.1 s shows as 00:08, and 8.1 + 4 = 12.1 s as 00:12.
        assertEquals("00:08", editor.mStartText.getText().toString());
        assertEquals("00:12", editor.mEndText.getText().toString());

        // a time picked for the end
        pickTime(editor, editor.mEndText, 16);
        // A picked time sets the marker at that time's pixel at the current zoom.
        assertEquals(editor.mWaveformView.secondsToPixels(16), editor.mEndPos);
        assertEquals("00:16", editor.mEndText.getText().toString());
    }

    @Test
    public void playsTheSelectionPausesAndStopsAtItsEnd() throws Exception {
        TalmeRiaActivity editor = openLocalFile(localMp3("播放", 20), "播放");
        // Selects 5 to 8 s, a 3 s stretch, so the end can be reached with a short advance.
        pickTime(editor, editor.mStartText, 5);
        pickTime(editor, editor.mEndText, 8);
        TextView play = (TextView) editor.findViewById(R.id.play);

        play.performClick();
        // Lets the seek to the start marker and the start of playback run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.mPlayer.isPlaying());
        assertEquals(editor.getString(R.string.stop), play.getText().toString());
        // Playback starts at the start marker's time, within 5 ms.
        assertEquals(editor.mWaveformView.pixelsToMillisecs(editor.mStartPos), editor.mPlayer.getCurrentPosition(), 5);
        advance(1000);
        // A second press pauses, and the label turns back to play.
        play.performClick();
        assertFalse(editor.mPlayer.isPlaying());
        assertEquals(editor.getString(R.string.play), play.getText().toString());
        int paused = editor.mPlayer.getCurrentPosition();
        advance(1000);
        // A paused player keeps its position while time passes.
        assertEquals(paused, editor.mPlayer.getCurrentPosition());

        // from the start again, on to the end marker, where it stops
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playing again starts over from the start marker, not from where it paused.
        assertEquals(editor.mWaveformView.pixelsToMillisecs(editor.mStartPos), editor.mPlayer.getCurrentPosition(), 5);
        // 2900 ms into a 3 s selection it is still playing; by 3200 ms it has passed the end
        // marker and stopped.
        advance(2900);
        assertTrue(editor.mIsPlaying);
        advance(300);
        assertFalse(editor.mIsPlaying);
        assertFalse(editor.mPlayer.isPlaying());
        // The player stops within 60 ms of the end marker's time.
        assertEquals(editor.mWaveformView.pixelsToMillisecs(editor.mEndPos), editor.mPlayer.getCurrentPosition(), 60);
        assertEquals(editor.getString(R.string.play), play.getText().toString());
    }

    @Test
    public void savesTheSelectionAsANewFileThatOpensAgainWithTheSelectedLength() throws Exception {
        File source = localMp3("保存", 20);
        TalmeRiaActivity editor = openLocalFile(source, "保存");
        pickTime(editor, editor.mStartText, 5);
        pickTime(editor, editor.mEndText, 15);
        // The start marker's pixel converted to seconds and then to a frame index in the source;
        // it is used to slice the source's gains below.
        int startFrame = editor.mWaveformView.secondsToFrames(editor.mWaveformView.pixelsToSeconds(editor.mStartPos));

        editor.findViewById(R.id.save).performClick();
        // The save dialog suggests the name the editor was opened with.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("保存", ((EditText) dialog.findViewById(R.id.filename)).getText().toString());
        ((EditText) dialog.findViewById(R.id.filename)).setText("我的铃声");
        ((CheckBox) dialog.findViewById(R.id.save_upload)).setChecked(false);
        // With the upload box cleared the save stays local; the success toast is the sign that
        // writing has finished.
        dialog.findViewById(R.id.save).performClick();
        // The crop is written to the crop directory as the typed name plus .mp3.
        File crop = new File(com.talmeria.manager.StorageManager.getInstance().getCropDir(), "我的铃声.mp3");
        waitUntil("the saved crop", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(editor.getString(R.string.save_success_message)));
        assertTrue(crop.isFile());

        // in the media store, handed back as the result
        Uri row = shadowOf(editor).getResultIntent().getData();
        // The editor hands back the new media-store row as its result data.
        assertNotNull(row);
        try (Cursor c = app.getContentResolver().query(row, new String[] { MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE, MediaStore.Audio.Media.DURATION }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(crop.getAbsolutePath(), c.getString(0));
            assertEquals("我的铃声", c.getString(1));
            // The stored duration is the selection, 15 - 5 = 10 s, in milliseconds.
            assertEquals(10000, c.getInt(2));
        }

        // the frames between the markers, opened again in the editor
        CheapSoundFile whole = CheapSoundFile.create(source.getAbsolutePath(), null);
        // The saved crop is opened in a new editor to compare its frames with the source's.
        TalmeRiaActivity again = openLocalFile(crop, "我的铃声");
        int frames = again.mSoundFile.getNumFrames();
        // 10 s is about 383 frames; the tolerance of 0.15 s is about 6 frames.
        assertEquals(10.0, frames / FRAMES_PER_SECOND, 0.15);
        // The crop's gains must equal the source's from startFrame onward, frame for frame.
        assertArrayEquals(Arrays.copyOfRange(whole.getFrameGains(), startFrame, startFrame + frames),
                again.mSoundFile.getFrameGains());
        advance(200);
        assertEquals("00:10", again.mEndText.getText().toString());
    }

    @Test
    public void setsTheSavedCropAsTheNotificationSound() throws Exception {
        TalmeRiaActivity editor = openLocalFile(localMp3("短信", 20), "短信");
        // Selects the first 6 s, checked as the crop's length at the end.
        pickTime(editor, editor.mEndText, 6);

        // Setting a ring goes through the save dialog; its set_sing button saves and then opens
        // the ring choices.
        editor.findViewById(R.id.set_ring).performClick();
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        saveDialog.findViewById(R.id.set_sing).performClick();
        waitUntil("the set-ring dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) dialog.findViewById(R.id.set_ring_list);
        // Three kinds of sound to choose from; index 1 is the notification sound.
        assertEquals(3, choices.getAdapter().getCount());
        shadowOf(choices).performItemClick(1);
        View notification = choices.getAdapter().getView(1, null, choices);
        // The clicked row shows the pressed radio drawable as its selection mark.
        assertEquals(R.drawable.select_pressed, shadowOf(((ImageView) notification.findViewById(R.id.radio_button))
                .getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.ok).performClick();

        // Confirming closes the dialog and shows the toast asserted next.
        assertFalse(dialog.isShowing());
        assertEquals("已成功设置在短信铃声！", ShadowToast.getTextOfLatestToast());
        // The crop keeps the name the editor was opened with, since the save name was left
        // unchanged.
        File crop = new File(com.talmeria.manager.StorageManager.getInstance().getCropDir(), "短信.mp3");
        // The system's default notification sound now points to the crop's media-store row, which
        // is flagged as a notification.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertNotNull(sound);
        try (Cursor c = app.getContentResolver().query(sound, new String[] { MediaStore.MediaColumns.DATA,
                MediaStore.Audio.Media.IS_NOTIFICATION }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(crop.getAbsolutePath(), c.getString(0));
            assertEquals(1, c.getInt(1));
        }
        // The saved crop holds about 6 s of frames, the selection made above.
        assertEquals(6.0, CheapSoundFile.create(crop.getAbsolutePath(), null).getNumFrames() / FRAMES_PER_SECOND, 0.15);
    }

    @Test
    public void sharesTheCropThroughTheLoginDialogThenDirectlyAndShowsTheSharePopup() throws Exception {
        // A library ring is needed because the upload carries the music's id.
        TalmeRiaActivity editor = openOnlineRing();
        // Selects the first 12 s; the upload's duration field must show 12.
        pickTime(editor, editor.mEndText, 12);

        // signed out: the share button asks for a name, then for a login, then uploads
        editor.findViewById(R.id.share).performClick();
        // The share dialog asks for the shared crop's name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sharefilename)).setText("分享的铃声");
        dialog.findViewById(R.id.sharesave).performClick();
        // No one is signed in yet, so the login dialog fragment appears before the upload.
        LoginDialogFragment login = (LoginDialogFragment) waitForFragment(editor, LoginDialogFragment.class);
        ((EditText) login.getView().findViewById(R.id.user_name_et)).setText("talmeria");
        ((EditText) login.getView().findViewById(R.id.user_pwd_et)).setText("123456");
        // Signing in lets the upload go ahead, and the share popup opens when it is done.
        login.getView().findViewById(R.id.login_btn).performClick();
        waitUntil("the share popup", () -> editor.sharePopupWindow != null && editor.sharePopupWindow.isShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.share_bg).getVisibility());
        // The server lists user u1's uploads newest first, so index 0 is this one.
        JSONObject first = uploadedBy("u1").getJSONObject(0);
        assertEquals("分享的铃声", first.getString("name"));
        assertEquals(12, first.getInt("duration"));
        // The upload is tied to the library music the crop was cut from.
        assertEquals(editor.mediaBean.id, first.getString("musicId"));

        // signed in now: saving with the upload box checked uploads straight away
        editor.sharePopupWindow.dismiss();
        // Once signed in, the save dialog's upload box starts checked, so saving also uploads.
        editor.findViewById(R.id.save).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("再分享");
        assertTrue(((CheckBox) dialog.findViewById(R.id.save_upload)).isChecked());
        dialog.findViewById(R.id.save).performClick();
        waitUntil("the share popup again", () -> editor.sharePopupWindow.isShowing());
        // The newest upload for u1 is now the one saved with the upload box checked.
        assertEquals("再分享", uploadedBy("u1").getJSONObject(0).getString("name"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = { DeviceVisualizer.class, DeviceEqualizer.class })
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void equalizerWorksOnTheEditorsPlayerAndTheVisualizerDrawsItsCapture() throws Exception {
        // Playing first gives the equalizer a running player whose session it attaches to.
        TalmeRiaActivity editor = openLocalFile(localMp3("均衡", 10), "均衡");
        editor.findViewById(R.id.play).performClick();
        editor.findViewById(R.id.equalizer).performClick();
        // Lets the fragment transaction commit, so the fragment and its views exist.
        shadowOf(Looper.getMainLooper()).idle();
        AudioEqualizerFragment fragment = (AudioEqualizerFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.equalizer_layout);

        // a slider a band of the equalizer on the player's session; the slider sets the band
        assertSame(editor.mPlayer, field(fragment, "mMediaPlayer"));
        // Read by reflection, like the player above, because the fragment keeps these objects in
        // private fields.
        Equalizer equalizer = (Equalizer) field(fragment, "mEqualizer");
        assertTrue(equalizer.getEnabled());
        List<SeekBar> bars = new ArrayList<>();
        // One slider for each band, collected from anywhere in the fragment's view tree.
        collect((ViewGroup) fragment.getView(), SeekBar.class, bars);
        assertEquals(equalizer.getNumberOfBands(), bars.size());
        // A slider at its maximum sets its band to the top of the range, +1500 millibels from
        // DeviceEqualizer.
        bars.get(1).setProgress(bars.get(1).getMax());
        assertEquals(equalizer.getBandLevelRange()[1], equalizer.getBandLevel((short) 1));

        // the visualizer shows what it captures: a level of +64 is a line a quarter down
        Visualizer visualizer = (Visualizer) field(fragment, "mVisualizer");
        // The visualizer is enabled as soon as the equalizer opens.
        assertTrue(visualizer.getEnabled());
        // 1024 bytes is the largest size in the range DeviceVisualizer reports.
        assertEquals(1024, visualizer.getCaptureSize());
        ShadowVisualizer capture = Shadow.extract(visualizer);
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // In 8-bit unsigned PCM 128 is silence, so 192 is a steady level of +64.
                Arrays.fill(waveform, (byte) (128 + 64));
                return Visualizer.SUCCESS;
            }
        });
        // Delivers the waveform above to the visualizer's capture listener.
        capture.triggerDataCapture();
        View view = fragment.getView().findViewById(R.id.visualizerView1);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // +64 out of a half-range of 128 is halfway from the middle to the top, that is a quarter
        // of the height down.
        int line = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 4);
        // The line is drawn in pure blue, mostly opaque.
        assertTrue(Color.alpha(line) > 0x80 && Color.red(line) == 0 && Color.blue(line) == 255);
        // At the middle height nothing is drawn, because no sample sits at zero.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2));

        // the editor sent to the background and back: the sliders still set their bands; playback
        // ending in the background stops the capture
        android.app.Instrumentation instrumentation = new android.app.Instrumentation();
        // Stop, restart and start run the editor through going to the background and coming back.
        instrumentation.callActivityOnStop(editor);
        instrumentation.callActivityOnRestart(editor);
        instrumentation.callActivityOnStart(editor);
        bars.get(2).setProgress(0);
        // A slider at 0 sets its band to the bottom of the range, -1500 millibels.
        assertEquals(equalizer.getBandLevelRange()[0], equalizer.getBandLevel((short) 2));
        instrumentation.callActivityOnStop(editor);
        // Playback ends while the editor is stopped.
        shadowOf(editor.mPlayer).invokeCompletionListener();
        // When playback ends in the background, the capture is switched off.
        assertFalse(visualizer.getEnabled());
        instrumentation.callActivityOnRestart(editor);
        instrumentation.callActivityOnStart(editor);
        // closed, the equalizer leaves the player to the editor
        editor.findViewById(R.id.equalizer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor.mPlayer).invokeCompletionListener();
        // After the panel has closed and playback has ended, the player has no completion listener
        // set.
        assertEquals(null, shadowOf(editor.mPlayer).getOnCompletionListener());
    }

    // ----- rules

    @Test
    public void aFileWithoutMp3FramesTakesTheErrorPath() throws Exception {
        // The same non-audio bytes under a WAV name and an MP3 name; both must end in the read
        // error.
        for (String name : new String[] { "ring.wav", "broken.mp3" }) {
            File file = new File(main.getSavedDir(), name);
            // These bytes contain no MP3 frames, so reading frames from either file finds nothing.
            Files.write(file.toPath(), "RIFF....WAVEfmt not audio".getBytes(StandardCharsets.US_ASCII));
            // The shadow player also fails to prepare this path, so the file cannot be played
            // either.
            ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()),
                    new java.io.IOException("Prepare failed."));
            MediaBean bean = new MediaBean();
            bean.setSrcPath(file.getAbsolutePath());
            // Launched the same way openLocalFile does it, with null as the last argument.
            TalmeRiaActivity.lancher(main, bean, null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            TalmeRiaActivity editor = Robolectric.buildActivity(TalmeRiaActivity.class, intent).setup().get();
            waitUntil("the error of " + name, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(editor.getString(R.string.read_error), shadowOf(alert).getMessage().toString());
            // The waveform is never filled for an unreadable file.
            assertFalse(editor.mWaveformView.isInitialized());
            // Confirming the alert finishes the editor once the looper has run.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void aCropThatCantBeWrittenIsToldAndNeitherHandedBackNorShared() throws Exception {
        File source = localMp3("移走", 20);
        TalmeRiaActivity editor = openLocalFile(source, "移走");
        // the song is taken off the card while it is open
        assertTrue(source.delete());
        // Each pair is the button that opens a dialog and the dialog's own confirm button: first
        // save, then share.
        for (int[] buttons : new int[][] { { R.id.save, R.id.save }, { R.id.share, R.id.sharesave } }) {
            editor.findViewById(buttons[0]).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[1]).performClick();
            // A ProgressDialog is also an AlertDialog, so it is excluded while the work is still
            // running.
            waitUntil("the failure", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                    && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(editor.getString(R.string.write_error), shadowOf(alert).getMessage().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the failure the result stays cancelled, so no crop is handed back.
            assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        }
        // No login dialog was ever shown, so the failed share never got as far as asking for a
        // login.
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment") == null);
    }

    // ----- how the user gets there

    /** The music library's first row, downloaded by its crop action, in the editor. */
    private TalmeRiaActivity openOnlineRing() throws Exception {
        // Menu entry 1 opens the page that hosts the music library.
        main.leftClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The page in main_content holds the music list as a child fragment.
        Fragment house = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        MusicOnlineFragment[] music = new MusicOnlineFragment[1];
        // Polls the child fragments until the music list exists and has a view.
        waitUntil("the music page", () -> {
            for (Fragment f : house.getChildFragmentManager().getFragments()) {
                if (f instanceof MusicOnlineFragment && f.getView() != null) {
                    music[0] = (MusicOnlineFragment) f;
                }
            }
            return music[0] != null;
        });
        ListView list = ((PullToTopRefreshListView) music[0].getView().findViewById(R.id.ringslist)).getRefreshableView();
        // Waits for at least one data row beyond the header and footer views.
        waitUntil("the music rows", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row is rendered, and its textView3 is the crop action that downloads the
        // ring.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.textView3).performClick();
        return startedEditor();
    }

    /** A local file in the editor, as the local lists open theirs. */
    private TalmeRiaActivity openLocalFile(File file, String name) throws Exception {
        MediaBean bean = new MediaBean();
        bean.name = name;
        bean.setSrcPath(file.getAbsolutePath());
        // lancher makes the main screen start the editor with the media bean in its intent.
        TalmeRiaActivity.lancher(main, bean, null);
        return startedEditor();
    }

    private TalmeRiaActivity startedEditor() throws Exception {
        // Peeks first, so waiting does not use up the intent that is taken on the next line.
        waitUntil("the editor started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TalmeRiaActivity.class.getName(), intent.getComponent().getClassName());
        // the host's player plays the file for as long as its frames last
        String path = ((MediaBean) intent.getSerializableExtra("media_bean")).getSrcPath();
        // The duration given to the shadow player is frames * 1000 / 38.28 ms, so a 20 s file
        // comes out at about 20000 ms.
        int frames = CheapSoundFile.create(path, null).getNumFrames();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) (frames * 1000 / FRAMES_PER_SECOND), 0));
        // Built only after the media info is registered, so the editor's player sees the file's
        // length from the start.
        TalmeRiaActivity editor = Robolectric.buildActivity(TalmeRiaActivity.class, intent).setup().get();
        // The editor is ready once the waveform has loaded and the player exists.
        waitUntil("the waveform", () -> editor.mWaveformView.isInitialized() && editor.mPlayer != null);
        return editor;
    }

    private File localMp3(String name, int seconds) throws Exception {
        // A Music folder on external storage; mkdirs does nothing if it already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File file = new File(dir, name + ".mp3");
        // TestAudio supplies an MP3 of the given length, keyed by the name.
        Files.write(file.toPath(), TestAudio.mp3(name, seconds));
        return file;
    }

    /** Taps the time, turns the wheels of the time picker to the seconds and confirms. */
    private static void pickTime(TalmeRiaActivity editor, TextView time, int seconds) throws Exception {
        time.performClick();
        // Waits until the picker fragment has been added and has a view.
        TimeSelectDialogFragment picker = (TimeSelectDialogFragment) waitForFragment(editor, TimeSelectDialogFragment.class);
        View view = picker.getView();
        ((WheelView) view.findViewById(R.id.hour)).setCurrentItem(seconds / 60);
        ((WheelView) view.findViewById(R.id.mins)).setCurrentItem(seconds % 60);
        // button2 confirms the picked time.
        view.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the confirm and then waits 200 ms so the time labels have been updated.
        advance(200);
    }

    private static Fragment waitForFragment(FragmentActivity activity, Class<?> type) throws Exception {
        // A one-element array lets the lambda hand back what it finds.
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> {
            // The fragment list is checked for null before it is walked.
            if (activity.getSupportFragmentManager().getFragments() != null) {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    // Only added fragments with a view count; if several match, the last one found
                    // wins.
                    if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                        found[0] = f;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void drag(MarkerView marker, float from, float to) {
        // All three events share one down time, so they form a single gesture.
        long now = SystemClock.uptimeMillis();
        // Only x changes; y stays at 10 inside the marker.
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** The server's list of a user's uploaded crops, newest first. */
    private static JSONArray uploadedBy(String userId) throws Exception {
        // The server's upload list, with the user id as a query parameter.
        try (InputStream in = new URL(Config.GET_UPLOADED_LIST_URL() + "?userId=" + userId).openStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The uploads sit under resp.originals in the reply.
            return new JSONObject(json).getJSONObject("resp").getJSONArray("originals");
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        // The fields read this way are private.
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Walks the tree depth-first; matching views are collected and their children are not
     * searched.
     */
    private static <T> void collect(ViewGroup group, Class<T> type, List<T> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, type, found);
            }
        }
    }

    /**
     * The device's visualizer as Android reports it: captures of 128 to 1024 bytes, at most 20 a
     * second. The host's android-all has no native part for these two queries.
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // The smallest and largest capture sizes in bytes.
            return new int[] { 128, 1024 };
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // The rate is in millihertz, so 20000 means 20 captures a second.
            return 20000;
        }
    }

    /**
     * A device's five-band equalizer: levels from -15 to +15 dB, flat at first. The host's
     * Equalizer knows only the number of bands and answers other queries with 4 bytes, too many
     * for a level.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * The five bands' centre frequencies in millihertz, as Equalizer reports them.
         */
        private static final int[] CENTER_FREQUENCIES = { 60000, 230000, 910000, 3600000, 14000000 };

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // Each answer fits in 4 bytes, in the native order the Equalizer reads.
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            // The first int of the key is the parameter id.
            switch (key.order(ByteOrder.nativeOrder()).getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                // Two shorts, the lowest and highest level, in millibels: -1500 to 1500 is -15 to
                // +15 dB.
                return Optional.of(value.putShort((short) -1500).putShort((short) 1500).flip());
            case Equalizer.PARAM_BAND_LEVEL:
                // Every band starts flat at 0.
                return Optional.of(value.putShort((short) 0).flip());
            case Equalizer.PARAM_CENTER_FREQ:
                // For a centre frequency, the key's second int is the band index, 0 to 4.
                return Optional.of(value.putInt(CENTER_FREQUENCIES[key.getInt(4)]).flip());
            default:
                // Every other parameter is left to ShadowEqualizer.
                return super.getDefaultParameter(key);
            }
        }
    }

    private static void advance(long ms) {
        // Advances the main looper's clock by the given time and runs every task that comes due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
