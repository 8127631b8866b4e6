/*
 * Exercises the voice recorder screen together with RecorderService under Robolectric. Setup
 * mounts a card with free space, grants the microphone and feeds every AudioRecord from Singer, a
 * tone produced at real-time pace. The helpers tap record and pass the countdown activity's result
 * back to the recorder. They also run each service intent the screen starts on one service
 * instance, and advance the main looper in step with wall time. The tests cover a recording from
 * the editor, stopping, playing, editing and deleting it, refusals on a call or an unwritable
 * card, a call that stops recording, and an accompaniment without lyrics.
 */
package com.talmeria.activity;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.MediaTestSupport.drawnIn;
import static com.talmeria.activity.EditorTestSupport.openEditor;
import static com.talmeria.activity.EditorTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.MediaTestSupport;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.LyricBean;
import com.talmeria.model.MediaBean;
import com.talmeria.record.RecorderService;
import com.talmeria.record.SeamlessAnimation;
import com.talmeria.record.WheelImageView;
import com.talmeria.ui.LrcCropView;
import com.telvivio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundRecorderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The single service instance. It is made at the first runService and reused, so start and
     * stop intents reach the same object; it stays null when no service was started.
     */
    private ServiceController<RecorderService> service;

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.install();
        // the phone: a memory card of 1 GB, half of it free, and a microphone the user lets the app use
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the card's size in blocks as total, free and available counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every AudioRecord made in a test reads from a fresh Singer instance, which tracks its
        // own timing and sample count.
        ShadowAudioRecord.setSourceProvider(new Singer());
    }

    @After
    public void tearDown() {
        // RecorderService reports its state through a static method, so a recording left running
        // would carry into the next test. The stop request is delivered here to the same service
        // instance.
        if (RecorderService.isRecording()) {
            RecorderService.stopRecording(app);
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 9);
        }
    }

    /** A voice at the microphone: a 440 Hz tone at half level, heard in real time. */
    static class Singer implements ShadowAudioRecord.AudioRecordSourceProvider, ShadowAudioRecord.AudioRecordSource {
        /**
         * Wall-clock nanoseconds at the first read; 0 means nothing has been read yet.
         */
        private long start;
        /**
         * Samples handed out so far. This count sets both the pacing and the sine wave's phase.
         */
        private long samples;

        @Override
        public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
            return this;
        }

        @Override
        public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            if (start == 0) {
                start = System.nanoTime();
            }
            // The time at which all samples up to the end of this read would have been sung at
            // 44100 per second, minus now. For example, with 44100 samples already given and a
            // read of 4410, the read returns about 1.1 s after the first read.
            long wait = start + (samples + size) * 1000000000L / 44100 - System.nanoTime();
            if (wait > 0) {
                try {
                    // Sleeps for the whole milliseconds plus the remaining nanoseconds.
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    // An interrupted read delivers no samples and leaves the count unchanged.
                    return 0;
                }
            }
            for (int i = 0; i < size; i++) {
                // The amplitude 16000 is about half of the short range, which is the level the
                // recorder test expects to see. The index counts from the first sample, so the
                // wave runs on without a break between reads.
                data[offset + i] = (short) (16000 * Math.sin(2 * Math.PI * 440 * (samples + i) / 44100));
            }
            samples += size;
            return size;
        }
    }

    /** A call holds the microphone: the platform leaves a recorder stopped while the phone is in a call. */
    @Implements(AudioRecord.class)
    public static class ShadowMicrophoneInCall {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // Returns half of the sample rate as the minimum buffer size, for example 22050 at
            // 44100.
            return sampleRate / 2;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
            // Starting fails exactly when the audio mode is in a call, which the call test sets
            // before recording.
            return audio.getMode() == AudioManager.MODE_IN_CALL ? AudioRecord.ERROR : AudioRecord.SUCCESS;
        }
    }

    /** The recorder as the editor opens it for a song with lyrics. */
    static SoundRecorder openRecorder(MediaBean song, List<LyricBean> lyrics) {
        // The recorder is built directly, without the editor, so a test can pass a null song or
        // empty lyrics.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundRecorder.class);
        intent.putExtra("media_bean", song);
        // The lyrics are copied into an ArrayList so the extra can be passed as a Serializable.
        intent.putExtra("lrc", new ArrayList<>(lyrics));
        return Robolectric.buildActivity(SoundRecorder.class, intent).setup().get();
    }

    /** Taps 录音 and lets the countdown run out; the recorder then asks RecorderService to record. */
    void tapRecordAndCountDown(SoundRecorder recorder) throws InterruptedException {
        recorder.findViewById(R.id.recordButton).performClick();
        // The recorder starts the countdown for a result, and the same intent is used to build the
        // countdown activity.
        Intent countdown = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(TimeDialogActivity.class.getName(), countdown.getComponent().getClassName());
        TimeDialogActivity dialog = Robolectric.buildActivity(TimeDialogActivity.class, countdown).setup().get();
        // The countdown finishes on its own once it has run out.
        waitUntil("the countdown", dialog::isFinishing);
        // Its result goes back to the recorder, which then decides whether to start the service.
        shadowOf(recorder).receiveResult(countdown, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Runs the service the recorder started (or stopped) with its intent. */
    void runService() {
        // Takes the next started-service intent, since start and stop requests both arrive this
        // way.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(RecorderService.class, intent).create();
        }
        // Delivers the intent as a start command, then runs whatever the service posts to the main
        // thread.
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen run for that long of real time, its clock and animations following. */
    static void runFor(long millis) throws InterruptedException {
        // the main looper's clock keeps pace with the real one, however slow the machine is
        long start = System.currentTimeMillis(), ran = 0;
        // Sleeps in 50 ms steps and advances the looper by the real time passed since the last
        // step. A slow step of 120 ms therefore moves the clock 120 ms, and the total ends at or
        // just past millis.
        while (ran < millis) {
            Thread.sleep(50);
            long now = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
            ran = now;
        }
    }

    /** The wheel's angle at this frame. */
    static float wheelAngle(SoundRecorder recorder) {
        WheelImageView wheel = recorder.findViewById(R.id.wheel_image);
        SeamlessAnimation turn = (SeamlessAnimation) wheel.getAnimation();
        // Computes the transformation for the current animation time, so that getDegree reflects
        // this frame.
        turn.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        return turn.getDegree();
    }

    @Test
    public void recordsFromTheEditorAfterTheCountdownWithTimeLevelWheelAndLyricsMoving() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TalmeRiaActivity editor = openEditor(main, "春天的风");
        // The editor's record button opens the recorder with the song and its lyrics.
        editor.findViewById(R.id.record_txt).performClick();
        SoundRecorder recorder = Robolectric.buildActivity(SoundRecorder.class, started(SoundRecorder.class)).setup().get();
        LrcCropView lyrics = recorder.findViewById(R.id.record_lrc);
        // Before recording starts, the first lyric line is drawn in red.
        assertEquals("春天的风吹过窗前", drawnIn(lyrics, Color.RED));

        tapRecordAndCountDown(recorder);
        runService();
        assertTrue(RecorderService.isRecording());
        File file = new File(RecorderService.getFilePath());
        // The recording file is written to the crop folder, and its name is shown on screen.
        assertEquals(StorageManager.getInstance().getCropDir(), file.getParentFile());
        assertEquals(file.getName(), ((TextView) recorder.findViewById(R.id.file_name)).getText().toString());
        assertFalse(recorder.findViewById(R.id.recordButton).isEnabled());
        assertTrue(recorder.findViewById(R.id.stopButton).isEnabled());

        // the wheel turns once in three seconds
        float angle = wheelAngle(recorder);
        // 750 ms is a quarter of three seconds, so the angle moves by 90 degrees, wrapping at 360.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals((angle + 90) % 360, wheelAngle(recorder), 1f);

        runFor(7000); // well over six seconds of recording
        String[] time = ((TextView) recorder.findViewById(R.id.time_calculator)).getText().toString().split(":");
        long seconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        // The timer shows mm:ss. Its value is at least 6 s and no more than the real time since
        // the service's start time.
        assertTrue(seconds >= 6 && seconds <= (System.currentTimeMillis() - RecorderService.getStartTime()) / 1000);
        // The level bar shows close to the tone's amplitude of 16000.
        assertEquals(16000, ((ProgressBar) recorder.findViewById(R.id.record_level)).getProgress(), 100);
        // 00:05.33 has passed: the second line is sung
        assertEquals("带来一片新的绿叶", drawnIn(lyrics, Color.RED));
        // shorter lyrics set now start from their first line
        lyrics.setLrc(Collections.singletonList(new LyricBean(0, "只有一句")));
        // New lyrics replace the old ones, and drawing restarts from their first line.
        assertEquals("只有一句", drawnIn(lyrics, Color.RED));
    }

    @Test
    public void theStoppedRecordingPlaysOpensInTheEditorAndCanBeDeleted() throws Exception {
        MediaBean song = MediaTestSupport.song("春天的风");
        // An empty lyric list, so the recording runs without any lines.
        SoundRecorder recorder = openRecorder(song, new ArrayList<LyricBean>());
        tapRecordAndCountDown(recorder);
        runService();
        runFor(3000);
        recorder.findViewById(R.id.stopButton).performClick();
        runService();
        // the voice is heard in real time, so the file is as long as the real time it recorded
        long recorded = System.currentTimeMillis() - RecorderService.getStartTime();
        assertTrue(recorded >= 3000);
        assertFalse(RecorderService.isRecording());
        File file = new File(RecorderService.getFilePath());
        int length = MediaTestSupport.durationOf(file);
        // The file length matches the real recording time within half a second.
        assertEquals(recorded, length, 500);
        assertTrue(recorder.findViewById(R.id.recordButton).isEnabled());
        assertTrue(recorder.findViewById(R.id.playButton).isEnabled());

        // plays: the bar spans the recording and follows the player
        recorder.findViewById(R.id.playButton).performClick();
        SeekBar bar = recorder.findViewById(R.id.play_seek_bar);
        // The seek bar's maximum equals the file's length in milliseconds.
        assertEquals(length, bar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1.5 s the progress is at least 1400 ms, and the timer shows the whole second
        // 00:01.
        assertTrue(bar.getProgress() >= 1400);
        assertEquals("00:01", ((TextView) recorder.findViewById(R.id.time_calculator)).getText().toString());

        // 裁剪 opens the recording in the editor
        recorder.findViewById(R.id.cropButton).performClick();
        Intent crop = started(TalmeRiaActivity.class);
        // The editor receives the recording as its media bean's source path.
        assertEquals(file.getAbsolutePath(), ((MediaBean) crop.getSerializableExtra("media_bean")).srcPath);
        TalmeRiaActivity editor = Robolectric.buildActivity(TalmeRiaActivity.class, crop).setup().get();
        waitUntil("the recording in the editor", () -> editor.mWaveformView.isInitialized());

        // 删除, confirmed, removes the file
        recorder.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is confirmed with the dialog's positive button, then the looper runs the work
        // it posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        // With the file gone, the play button is disabled again.
        assertFalse(recorder.findViewById(R.id.playButton).isEnabled());
    }

    // ----- refusals and stops: a call, no memory card

    @Test
    @Config(shadows = ShadowMicrophoneInCall.class)
    public void aCallHoldingTheMicrophoneRefusesTheRecording() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        // The in-call audio mode makes native_start fail under ShadowMicrophoneInCall, and the
        // phone's call state is also set off-hook.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        SoundRecorder recorder = openRecorder(null, new ArrayList<LyricBean>());
        tapRecordAndCountDown(recorder);
        runService();
        assertFalse(RecorderService.isRecording());
        assertEquals("通话中，无法录音", ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.findViewById(R.id.recordButton).isEnabled());
        assertFalse(recorder.findViewById(R.id.stopButton).isEnabled());
        // The crop folder stays empty, so a refused recording leaves no file behind.
        assertEquals(0, StorageManager.getInstance().getCropDir().list().length);
    }

    @Test
    public void aCallComingInStopsTheRecordingAndKeepsWhatWasSung() throws Exception {
        SoundRecorder recorder = openRecorder(null, new ArrayList<LyricBean>());
        tapRecordAndCountDown(recorder);
        runService();
        runFor(1000);
        // A ringing call during recording stops the service, and running the looper lets the call
        // listener act.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RecorderService.isRecording());
        assertTrue(recorder.findViewById(R.id.recordButton).isEnabled());
        assertTrue(recorder.findViewById(R.id.playButton).isEnabled());
        // More than 500 ms of audio is kept from about one second of recording.
        assertTrue(MediaTestSupport.durationOf(new File(RecorderService.getFilePath())) > 500);
    }

    @Test
    public void withoutAMemoryCardNothingIsRecorded() throws Exception {
        // With the card removed, no service is started and only a toast is shown.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SoundRecorder recorder = openRecorder(null, new ArrayList<LyricBean>());
        tapRecordAndCountDown(recorder);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("请先插入存储卡", ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.findViewById(R.id.recordButton).isEnabled());
    }

    @Test
    public void aCardWhoseFolderCantBeMadeRecordsNothing() throws Exception {
        // a file stands where the app's folder would go
        File root = new File(Environment.getExternalStorageDirectory(), "Talmeria");
        // createNewFile returns true only if it made a new file, which blocks the folder from
        // being made.
        assertTrue(root.createNewFile());
        SoundRecorder recorder = openRecorder(null, new ArrayList<LyricBean>());
        tapRecordAndCountDown(recorder);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("无法写入存储卡，录音失败", ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.findViewById(R.id.recordButton).isEnabled());
    }

    @Test
    public void anAccompanimentWithoutLyricsOpensTheRecorderToo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TalmeRiaActivity editor = openEditor(main, "春天的风(伴奏)");
        editor.findViewById(R.id.record_txt).performClick();
        Intent intent = started(SoundRecorder.class);
        // The accompaniment opens the recorder with its name kept and an empty lyric list.
        assertEquals("春天的风(伴奏)", ((MediaBean) intent.getSerializableExtra("media_bean")).name);
        assertTrue(((List<?>) intent.getSerializableExtra("lrc")).isEmpty());
    }
}
