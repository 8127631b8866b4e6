/*
 * Drives the lyrics screen end to end under Robolectric. A song is started through MainActivity
 * and its lyrics screen is launched. The test then checks the rows drawn and the highlighted row
 * as the main looper's clock advances. It also checks a drag that seeks the player, the seek bar
 * after a stop and restart, and that closing the screen leaves the player alone. showLyrics and
 * sung are public statics that other test classes can call, and drag simulates a vertical finger
 * drag. Every wait for playback or drawing goes through waitUntil or idling the main looper,
 * because that work is posted rather than done at once.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.MediaTestSupport.drawnIn;
import static com.talmeria.MediaTestSupport.drawnTexts;
import static com.talmeria.MediaTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.talmeria.AppTestSupport;
import com.talmeria.MediaTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.lrcview.LrcView;
import com.talmeria.model.MediaBean;
import com.telvivio.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LrcFragmentTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void setUp() throws Exception {
        // Installed before each test, ahead of building MainActivity in the test body.
        MediaTestSupport.install();
    }


    /** Opens the lyrics of a song playing in the main screen, as a ring row's lyric button does. */
    public static LrcView showLyrics(MainActivity main, String songName) throws Exception {
        MediaBean song = MediaTestSupport.song(songName);
        // Playback is started and confirmed before the lyrics screen is launched, so the screen
        // opens onto a player that is already running.
        main.play(song.musicUrl, null);
        waitUntil("the song playing", () -> main.getCurrentPlay().isPlaying());
        LrcFragment.launch(main, song, null);
        // Runs whatever launch posted to the main thread, so the lyrics view can be found by id
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        LrcView lyrics = main.findViewById(R.id.lrcView);
        // The view can exist before any lyric text is drawn, so readiness is judged by drawnTexts
        // being non-empty rather than by the view being found.
        waitUntil("the lyrics", () -> !drawnTexts(lyrics).isEmpty());
        return lyrics;
    }

    /** The row being sung: LrcView draws it in yellow, the others in white. */
    public static String sung(LrcView lyrics) {
        return drawnIn(lyrics, Color.YELLOW);
    }

    @Test
    public void showsTheLyricsOfThePlayingRingFollowingThePlayerAndSeeksWhereTheyAreDragged() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LrcView lyrics = showLyrics(main, "春天的风");
        assertEquals(Arrays.asList("春天的风吹过窗前", "带来一片新的绿叶", "我在路口等你出现", "阳光落在你的笑脸",
                "风轻轻 云淡淡", "一首歌唱给春天"), rows(lyrics));
        assertEquals("春天的风吹过窗前", sung(lyrics));

        // ten seconds on, the seek bar and the lyrics have followed the player
        MediaPlayer player = main.getCurrentPlay();
        // Advancing the looper clock ten seconds runs the posted seek bar updates and lyric
        // highlighting that follow the player's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SeekBar seekBar = main.findViewById(R.id.include_player_seekbar);
        assertEquals(player.getDuration(), seekBar.getMax());
        // Progress is in the same milliseconds as getCurrentPosition. It must have passed 9800,
        // 200 ms short of ten seconds, and may lag the player but never lead it.
        assertTrue(seekBar.getProgress() > 9800 && seekBar.getProgress() <= player.getCurrentPosition());
        assertEquals("我在路口等你出现", sung(lyrics));

        // dragging the rows up by two rows seeks the player to the line then in the middle
        List<String[]> drawn = drawnTexts(lyrics);
        // The third field of each drawn entry is read as a y position, so the gap between the
        // first two rows gives one row's height; rows at 40 and 100 give 60.
        float rowHeight = Float.parseFloat(drawn.get(1)[2]) - Float.parseFloat(drawn.get(0)[2]);
        // Drags from the view's middle up by two row heights; with a 600 px view and 60 px rows,
        // that is from 300 to 180.
        drag(lyrics, lyrics.getHeight() / 2f, lyrics.getHeight() / 2f - 2 * rowHeight);
        assertEquals("风轻轻 云淡淡", sung(lyrics));
        // Running the looper lets the seek triggered by the drag reach the player, which then sits
        // exactly at the start time of the line left in the middle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18330, player.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Within 200 ms the seek bar has caught up and, with the player moving on, is at or past
        // the seek target.
        assertTrue(seekBar.getProgress() >= 18330);
        assertEquals("风轻轻 云淡淡", sung(lyrics));

        // sent to the background and back, the seek bar follows the player again
        android.app.Instrumentation instrumentation = new android.app.Instrumentation();
        // Stop, restart and start are called in lifecycle order, so anything the activity halts
        // when stopped has to resume for the seek bar to move again.
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // From 18330 plus three seconds the player is near 21330; the 21000 bound leaves the bar a
        // little lag while still proving it moved.
        assertTrue("the seek bar at " + seekBar.getProgress(),
                seekBar.getProgress() > 21000 && seekBar.getProgress() <= player.getCurrentPosition());

        // closed, the lyrics leave the player: a song played later ends with the main screen as it is
        LrcFragment screen = (LrcFragment) main.getSupportFragmentManager().findFragmentById(R.id.main);
        // Closing goes through the screen's own close view, and idling the looper then runs the
        // removal.
        screen.mcloseView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaBean later = MediaTestSupport.song("夏夜星空");
        main.play(later.musicUrl, null);
        waitUntil("the later song playing", () -> main.getCurrentPlay().isPlaying());
        // Idling one second past the later song's length lets it play out; the first player must
        // then be stopped and the main activity must not be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(later.duration + 1));
        assertFalse(player.isPlaying());
        assertFalse(main.isFinishing());
    }

    /**
     * Sends one down, four evenly spaced moves 20 ms apart and an up at 100 ms, all at the view's
     * horizontal centre; from 300 to 180 the moves land at 270, 240, 210 and 180.
     */
    static void drag(LrcView view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            // The distance is a float before the division by 4, so each step's position is not
            // truncated to a whole number.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
