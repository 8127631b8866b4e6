/*
 * Drives the online ring and music tabs of a fully set-up MainActivity under Robolectric against
 * the test server rule, checking playback on the application's shared MediaPlayer, downloads into
 * the rings directory and the MediaStore, the set-ring dialogs, third-party resolution and a
 * failed download. Each test reaches its page through tab and registers fake media info with
 * playable before a row's toggle is clicked, because the shadow player cannot decode audio. It
 * then advances the main looper with idle or idleFor so playback, completion and posted callbacks
 * run. The server's work is asynchronous, so waitUntil polls for toasts, counters or changed URIs,
 * and audio and flag read the resulting MediaStore rows back through the content resolver.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.BrowseSupport.idle;
import static com.talmeria.fragment.BrowseSupport.number;
import static com.talmeria.fragment.BrowseSupport.row;
import static com.talmeria.fragment.BrowseSupport.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.Screenshots;
import com.talmeria.activity.MainActivity;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.ContentViewHolder;
import com.talmeria.model.MediaBean;
import com.talmeria.util.Config;
import com.telvivio.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RingOnlineFragmentTest {

    private MainActivity main;

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist before any test clicks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }


    /** The music house's tab of page, filled. */
    private <T extends RingOnlineFragment<MediaBean>> T tab(Class<T> page) throws InterruptedException {
        // Left menu entry 1 shows the music house; the test waits until the chosen page holds at
        // least one bean, so callers can always index position 0.
        main.leftClick(1);
        final T tab = MusicHouseFragmentTest.tab((MusicHouseFragment) shown(main, R.id.main_content), page);
        waitUntil("the list", () -> tab.mRingBeans.size() > 0);
        return tab;
    }

    /** The player can stream what the row plays (the host has no decoder). */
    static void playable(MediaBean ring) {
        // Without this registration the shadow player has no media for the row's URL. The bean's
        // duration is in seconds and MediaInfo wants milliseconds, so a 30-second ring is
        // registered as 30000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.musicUrl), new ShadowMediaPlayer.MediaInfo(ring.duration * 1000, 0));
    }

    /** The playing ring plays on to its end. */
    static void playToEnd(MediaBean ring) {
        // Idling one second past the duration lets the shadow player reach completion and fire its
        // completion listener; a 30-second ring runs the looper for 31 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ring.duration + 1));
    }

    /** Opens a row: its action bar shows and it plays. */
    private static View open(View row) {
        // The same toggle opens a closed row and closes an open one, which is why the tests call
        // open again to stop playback and hide the action bar.
        row.findViewById(R.id.expandable_toggle_button).performClick();
        idle();
        return row;
    }

    /** The audio a MediaStore row keeps. */
    private byte[] audio(Uri row) throws Exception {
        // try-with-resources closes the stream, and readAllBytes returns the whole stored audio so
        // it can be compared byte for byte with the downloaded file.
        try (InputStream in = main.getContentResolver().openInputStream(row)) {
            return in.readAllBytes();
        }
    }

    /**
     * Reads one integer column, such as IS_RINGTONE, from a single MediaStore row; the row must
     * exist or moveToFirst fails the test.
     */
    private int flag(Uri row, String column) {
        try (Cursor c = main.getContentResolver().query(row, new String[] { column }, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    @Test
    public void aRowPlaysOnTheSharedPlayerCountsThePlayPausesAndStops() throws Exception {
        MusicOnlineFragment music = tab(MusicOnlineFragment.class);
        MediaBean ring = music.mRingBeans.get(0);
        playable(ring);
        // This is the same search URL the server answers, keyed by the ring's name, so number can
        // read the first music's playNum before and after the play.
        final String song = Config.GET_SEARCH_KMUSIC_URL() + "?page=1&key=" + URLEncoder.encode(ring.name, "UTF-8");
        final int plays = number(song, "musics", "0", "playNum");

        View row = open(row(music.mListView, 0));
        MediaPlayer player = main.getmApplication().getPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(ring.musicUrl), shadowOf(player).getDataSource());
        assertEquals(View.VISIBLE, row.findViewById(R.id.playcontral).getVisibility());
        // The play is reported to the server asynchronously, so the test polls until the count is
        // exactly one higher than before.
        waitUntil("the play on the server", () -> number(song, "musics", "0", "playNum") == plays + 1);

        ImageView button = (ImageView) row.findViewById(R.id.rtDetailPlayImageButton1);
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        // Pausing swaps the button's drawable to the play icon; getCreatedFromResId tells which
        // resource the current drawable came from.
        assertEquals(R.drawable.rt_detail_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(player.isPlaying());
        // closing the row stops it
        open(row);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertEquals(View.GONE, row.findViewById(R.id.playcontral).getVisibility());

        // down the list, the row that takes over that view shows its own progress
        ContentViewHolder used = (ContentViewHolder) row.getTag();
        int position = ListView.INVALID_POSITION;
        // Builds rows further down until the recycled view is bound to a new position, starting at
        // 1 to skip the row it first held; the loop ends as soon as getPositionForView returns a
        // real position.
        for (int p = 1; position == ListView.INVALID_POSITION && p < music.mRingBeans.size(); p++) {
            row(music.mListView, p);
            position = music.mListView.getPositionForView(row);
        }
        playable(music.mRingBeans.get(position));
        open(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second progress bar's progress field is read by reflection; after one idled second
        // of play it must be above zero.
        assertTrue("its wheel moves", (Integer) ReflectionHelpers.getField(used.progressBarTwo, "progress") > 0);
        open(row);

        // a row played to its end opens and plays the row right after it
        MediaBean next = music.mRingBeans.get(4);
        playable(music.mRingBeans.get(3));
        playable(next);
        open(row(music.mListView, 3));
        playToEnd(music.mRingBeans.get(3));
        assertEquals(DataSource.toDataSource(next.musicUrl), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // getChildAt takes a child index, not an adapter position, so the first visible position
        // is subtracted; with position 2 first on screen, row 4 is child 2.
        row = music.mListView.getChildAt(4 - music.mListView.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.playcontral).getVisibility());
        open(row);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertEquals(View.GONE, row.findViewById(R.id.playcontral).getVisibility());
    }

    @Test
    public void aRingIsDownloadedIntoTheRingsDirectoryAndTheMediaStore() throws Exception {
        OriginalRingFragment originals = tab(OriginalRingFragment.class);
        MediaBean ring = originals.mRingBeans.get(0);
        playable(ring);
        // textView2 on the opened row's action bar starts the download, which saves off the main
        // thread, so the test waits for the success toast.
        open(row(originals.mListView, 0)).findViewById(R.id.textView2).performClick();
        waitUntil("the download", () -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));

        // The copy is named name-artist.mp3 in the rings directory, while getSrcPath is where the
        // raw download was stored; the two must hold the same bytes.
        File saved = new File(StorageManager.getInstance().getRingsDir(), ring.name + "-" + ring.artist + ".mp3");
        byte[] downloaded = Files.readAllBytes(new File(ring.getSrcPath()).toPath());
        assertTrue(downloaded.length > 1000);
        assertArrayEquals(downloaded, Files.readAllBytes(saved.toPath()));
        ContentResolver resolver = main.getContentResolver();
        // getContentUriForPath picks the audio table for the saved path; the row is then found by
        // display name and its stored audio compared.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(saved.getPath());
        try (Cursor c = resolver.query(table, new String[] { MediaStore.MediaColumns._ID },
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] { saved.getName() }, null)) {
            assertTrue(c.moveToFirst());
            assertArrayEquals(downloaded, audio(Uri.withAppendedPath(table, c.getString(0))));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachSetRingDialogStartsFromRingtoneOnOneLineAndTheSearchSetsAnAlarm() throws Exception {
        OriginalRingFragment originals = tab(OriginalRingFragment.class);
        // the first ring: 闹钟铃声 chosen
        MediaBean first = originals.mRingBeans.get(0);
        Dialog choice = setRingDialog(originals, 0, null);
        ListView kinds = (ListView) choice.findViewById(R.id.set_ring_list);
        Screenshots.write(choice.getWindow(), new File("target/screens/set-ring-dialog.png"));
        // The dialog lists three kinds of ring, and position 2 is the alarm one.
        assertEquals(3, kinds.getChildCount());
        for (int i = 0; i < kinds.getChildCount(); i++) {
            oneLine((TextView) kinds.getChildAt(i).findViewById(R.id.text_item));
        }
        oneLine((TextView) choice.findViewById(R.id.ok));
        oneLine((TextView) choice.findViewById(R.id.cancel));
        // Selecting position 2 before OK makes the first ring the alarm, not the default ringtone.
        kinds.performItemClick(kinds.getChildAt(2), 2, 2);
        choice.findViewById(R.id.ok).performClick();
        waitUntil("the alarm", () -> "已成功设置在闹钟铃声！".equals(ShadowToast.getTextOfLatestToast()));
        final Uri firstAlarm = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM);
        assertArrayEquals(Files.readAllBytes(new File(first.getSrcPath()).toPath()), audio(firstAlarm));
        // Toggling row 0 again stops its playback and closes it before the next row is opened.
        open(row(originals.mListView, 0));

        // the second ring: OK with no choice sets the ringtone
        MediaBean ring = originals.mRingBeans.get(1);
        // Passing the previous dialog makes setRingDialog wait for a new dialog rather than return
        // the old one still recorded as latest.
        choice = setRingDialog(originals, 1, choice);
        choice.findViewById(R.id.ok).performClick();
        waitUntil("the ringtone", () -> "已成功设置在来电铃声！".equals(ShadowToast.getTextOfLatestToast()));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        // The ringtone row is flagged as a ringtone and not as music, and its audio must match the
        // second ring's download.
        assertEquals(1, flag(ringtone, MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(0, flag(ringtone, MediaStore.Audio.Media.IS_MUSIC));
        assertArrayEquals(Files.readAllBytes(new File(ring.getSrcPath()).toPath()), audio(ringtone));
        open(row(originals.mListView, 1));
        // A final copy is needed so the wait lambda below can compare against it.
        final Dialog last = choice;

        // the search list asks through its ring_sets choice
        main.leftClick(2);
        final SearchHomeFragment search = shown(main, R.id.main_content);
        waitUntil("the default list", () -> search.mRingBeans.size() > 0);
        // Position 3 of the search default list is asserted to be a ring; its textView1 opens an
        // AlertDialog with a list instead of the custom set-ring dialog.
        int position = 3;
        MediaBean song = (MediaBean) search.mRingBeans.get(position);
        assertEquals(MediaBean.RING, song.dectype);
        playable(song);
        open(row(search.mListView, position)).findViewById(R.id.textView1).performClick();
        // Waits for a dialog other than the last set-ring dialog that has a list view; the cast
        // assumes the latest dialog is an AlertDialog.
        waitUntil("the download", () -> ShadowDialog.getLatestDialog() != last
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog sets = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("闹钟铃声", sets.getListView().getAdapter().getItem(2));
        sets.getListView().performItemClick(null, 2, 2);
        sets.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Setting the alarm is asynchronous, so the test polls until the default alarm URI differs
        // from the first ring's.
        waitUntil("the alarm", () -> !firstAlarm.equals(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM)));
        assertEquals("已成功设置在闹钟铃声！", ShadowToast.getTextOfLatestToast());
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM);
        assertEquals(1, flag(alarm, MediaStore.Audio.Media.IS_ALARM));
        assertArrayEquals(Files.readAllBytes(new File(song.getSrcPath()).toPath()), audio(alarm));
        // The search ring becomes a separate MediaStore row, so the alarm and the ringtone never
        // share a URI.
        assertFalse(alarm.equals(ringtone));
    }

    /** The label's text fits its width, so it shows on one line. */
    static void oneLine(TextView label) {
        // measureText gives the text's width on a single line, which must fit the view's width
        // less its total padding; 120 px of text in a 150 px view with 10 px padding on each side
        // passes, since 130 px remain.
        float text = label.getPaint().measureText(label.getText().toString());
        assertTrue(label.getText() + " in " + label.getWidth() + " px",
                text <= label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight());
    }

    /** The set-ring dialog of a row of the page, opened after the dialog before (if any). */
    private static Dialog setRingDialog(RingOnlineFragment<MediaBean> page, int position, final Dialog before) throws Exception {
        // Registered first because opening the row starts playback straight away.
        playable(page.mRingBeans.get(position));
        open(row(page.mListView, position)).findViewById(R.id.textView1).performClick();
        // before may be null on the first call; the wait needs a dialog that is new and that
        // contains set_ring_list.
        waitUntil("the download", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_list) != null);
        return ShadowDialog.getLatestDialog();
    }

    // ---- the rules and error paths these jobs rest on

    @Test
    public void aThirdPartyRowIsResolvedByTheServerIntoTheSongItPlays() throws Exception {
        // Lancher opens the third-party search for the keyword; the server returns two items, the
        // first with id t1.
        SearchThreeFragment.Lancher(main, "版");
        final SearchThreeFragment three = shown(main, R.id.main);
        waitUntil("the third-party items", () -> three.mRingBeans.size() == 2);
        assertEquals("t1", three.mRingBeans.get(0).id);
        String song = Config.getBaseUrl() + "files/audio/m3.mp3";
        // The song under the server's base URL is registered ahead, because the row only resolves
        // into it after being opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(20000, 0));
        open(row(three.mListView, 0));
        // Once resolved, the bean at position 0 is replaced by the song: its id becomes m3 and its
        // kind MUSIC.
        waitUntil("the song", () -> "m3".equals(three.mRingBeans.get(0).id));
        assertEquals(MediaBean.MUSIC, three.mRingBeans.get(0).dectype);
        MediaPlayer player = main.getmApplication().getPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(song), shadowOf(player).getDataSource());
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesNoFile() throws Exception {
        OriginalRingFragment originals = tab(OriginalRingFragment.class);
        MediaBean ring = originals.mRingBeans.get(0);
        playable(ring);
        View row = open(row(originals.mListView, 0));
        // The server is stopped after the row has opened and played, so only the download request
        // fails.
        AppTestSupport.stopServer();
        row.findViewById(R.id.textView2).performClick();
        waitUntil("the failure", () -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the raw download nor the rings-directory copy may remain after the failure
        // toast.
        assertFalse(new File(ring.getSrcPath()).exists());
        assertFalse(new File(StorageManager.getInstance().getRingsDir(), ring.name + "-" + ring.artist + ".mp3").exists());
    }
}
