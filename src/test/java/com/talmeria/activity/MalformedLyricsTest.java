/*
 * Checks that one song's lyric file on the local server, whose faults the class comment lists, is
 * read the same way by two screens. The first test starts the main activity, shows the song's
 * lyrics and steps the main looper's clock to chosen times. It compares the sung line and the rows
 * on screen with LINES. The second test opens the lyric crop through the editor and reads each
 * adapter row's text.
 */
package com.talmeria.activity;

import static com.talmeria.MediaTestSupport.rows;
import static com.talmeria.fragment.LrcFragmentTest.showLyrics;
import static com.talmeria.fragment.LrcFragmentTest.sung;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.MediaTestSupport;
import com.talmeria.lrcview.LrcView;
import com.telvivio.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lyrics of 童年回忆 (m11.lrc of the local server) were written on Windows and hold a line
 * without a time, a broken time tag, lines with a time and no words, a line sung twice, lines out
 * of time order and fractions of one and three digits.
 */
@RunWith(RobolectricTestRunner.class)
public class MalformedLyricsTest {

    /** the timed lines in time order, at 1, 4.5, 7, 9, 12, 15, 18 and 21 s */
    static final List<String> LINES = Arrays.asList("小时候的夏天很长", "蝉在树上唱", "", "我们一起跑过田埂",
            "外婆摇着扇子", "星星挂在天上", "", "我们一起跑过田埂");

    /**
     * Runs the local server around each test.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void setUp() throws Exception {
        // Installs the test media and mounts external storage before each test, so the song can be
        // saved to the card.
        MediaTestSupport.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }


    @Test
    public void theLyricsScreenShowsTheTimedLinesInTimeOrderAndALineWithoutWordsEndsTheOneBefore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LrcView lyrics = showLyrics(main, "童年回忆");
        // 4.6 s lies just after 4.5 s, the time of the second line, and before the line at 7 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals("蝉在树上唱", sung(lyrics));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // At 7.6 s the line timed at 7 s has no words, so the sung line is empty.
        assertEquals("", sung(lyrics));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // At 12.6 s the line timed at 12 s is being sung.
        assertEquals("外婆摇着扇子", sung(lyrics));
        // with the fifth line in the middle, all lines are on the screen
        assertEquals(LINES, rows(lyrics));
    }

    @Test
    public void theLyricCropListsTheSameLines() throws Exception {
        RingLrcCropActivity crop = RingLrcCropActivityTest.openLyricCrop("童年回忆");
        ListView lines = crop.findViewById(R.id.lrc_listview);
        List<String> shown = new ArrayList<>();
        // getView with a null view builds every row, so lines below the visible part are read too.
        for (int line = 0; line < lines.getAdapter().getCount(); line++) {
            shown.add(((TextView) lines.getAdapter().getView(line, null, lines).findViewById(R.id.lrc_textView))
                    .getText().toString());
        }
        assertEquals(LINES, shown);
    }
}
