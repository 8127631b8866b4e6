/*
 * Drives the lyric crop screen for songs from the local server. openLyricCrop starts the main
 * activity, opens the editor, presses its lyric-crop button and builds the crop screen it started.
 * pick taps a row, and picked reads whether that row's text has the selected color. The long test
 * picks a range, plays it and saves it as an alarm ring. It then shares the cut through a sign-in
 * and an upload that it reads back from the server. Last, it stretches the range to the final line
 * and saves it as the ringtone. The other test deletes the song before the screen opens.
 */
package com.talmeria.activity;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.activity.EditorTestSupport.openEditor;
import static com.talmeria.activity.EditorTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.MediaTestSupport;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.MediaBean;
import com.talmeria.util.Config;
import com.telvivio.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingLrcCropActivityTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void setUp() throws Exception {
        // Installs the test media and mounts the card before each test, so songs and saved cuts
        // can be written.
        MediaTestSupport.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }


    /** Opens the lyric crop of the song from the editor's 歌词裁剪 button. */
    public static RingLrcCropActivity openLyricCrop(String songName) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TalmeRiaActivity editor = openEditor(main, songName);
        editor.findViewById(R.id.lrc_crop_txt).performClick();
        RingLrcCropActivity crop = Robolectric.buildActivity(RingLrcCropActivity.class, started(RingLrcCropActivity.class))
                .setup().get();
        // Runs the screen's posted work, such as filling the lyric list, before the screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    static void pick(ListView lines, int line) {
        // Clicks the row the way the list would, then runs whatever the click handler posts.
        lines.performItemClick(lines.getChildAt(line), line, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean picked(RingLrcCropActivity crop, ListView lines, int line) {
        TextView text = lines.getChildAt(line).findViewById(R.id.lrc_textView);
        // A picked row is recognised only by its text color.
        return text.getCurrentTextColor() == crop.getResources().getColor(R.color.lrc_selected_color);
    }

    @Test
    public void cropsTheLinesPickedFromTheEditorThenPlaysSavesSetsAsRingAndShares() throws Exception {
        RingLrcCropActivity crop = openLyricCrop("春天的风");
        ListView lines = crop.findViewById(R.id.lrc_listview);
        // The song has six lyric lines, and the ring time shows the whole song length, 00:28.
        assertEquals(6, lines.getAdapter().getCount());
        assertEquals("带来一片新的绿叶", ((TextView) lines.getChildAt(1).findViewById(R.id.lrc_textView)).getText().toString());
        assertEquals("00:28", ((TextView) crop.findViewById(R.id.ring_time)).getText().toString());

        // the second and the fourth line pick the lines from 00:05.33 up to the fifth at 00:18.33
        pick(lines, 1);
        // Picking rows 1 and then 3 selects rows 1 to 3 inclusive, while rows 0, 4 and 5 stay
        // unpicked.
        pick(lines, 3);
        for (int line = 0; line < 6; line++) {
            assertEquals("line " + line, line >= 1 && line <= 3, picked(crop, lines, line));
        }

        // 试听 plays the ring from the first line's second on
        TextView play = crop.findViewById(R.id.play_ring);
        // The player is created after the screen opens, so the test waits for it.
        waitUntil("the player", () -> crop.mPlayer != null);
        play.performClick();
        assertEquals("停止", play.getText().toString());
        assertTrue(crop.mPlayer.isPlaying());
        int songLength = MediaTestSupport.durationOf(crop.mFile);
        // The player holds the file from the first picked line's whole second, 5 s, onward. Its
        // length is therefore the song length minus 5000 ms, within 30 ms.
        assertEquals(songLength - 5000, crop.mPlayer.getDuration(), 30);
        play.performClick();
        assertEquals("试听", play.getText().toString());
        assertFalse(crop.mPlayer.isPlaying());

        // saved as a ring: whole seconds from 5 to 18, then set as the alarm sound
        Dialog setRing = saveAndSetRing(crop, "春风副歌", null);
        // Whole seconds from 5 to 18 give a 13000 ms file.
        File saved = new File(StorageManager.getInstance().getCropDir(), "春风副歌.mp3");
        assertEquals(13000, MediaTestSupport.durationOf(saved), 30);
        ListView choices = setRing.findViewById(R.id.set_ring_list);
        // Choice row 2 leads to the alarm toast and the alarm default checked below.
        choices.performItemClick(choices.getChildAt(2), 2, 0);
        setRing.findViewById(R.id.ok).performClick();
        assertFalse(setRing.isShowing());
        assertEquals("已成功设置在闹钟铃声！", ShadowToast.getTextOfLatestToast());
        // pathOf reads back the file that the system's default alarm sound now points to.
        assertEquals(saved.getAbsolutePath(), pathOf(crop, RingtoneManager.TYPE_ALARM));

        // shared: signs in, uploads the cut to the server, then offers the share targets
        crop.findViewById(R.id.share_ring).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((TextView) share.findViewById(R.id.sharefilename)).setText("春风分享");
        // Saving in the share dialog first asks for a sign-in; nothing is uploaded before that.
        share.findViewById(R.id.sharesave).performClick();
        waitUntil("the sign-in", () -> crop.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment") != null);
        // The sign-in dialog fragment is found by its tag, and its fields are filled in before
        // login.
        View login = ((DialogFragment) crop.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment")).getView();
        ((TextView) login.findViewById(R.id.user_name_et)).setText("talmeria");
        ((TextView) login.findViewById(R.id.user_pwd_et)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        View shareTargets = crop.findViewById(R.id.share_bg);
        // The share targets appear only after both the sign-in and the upload have finished.
        waitUntil("the share targets", () -> shareTargets.getVisibility() == View.VISIBLE);

        String works;
        // Asks the server directly for user u1's uploaded list, to see what the upload stored
        // there.
        try (InputStream in = new URL(Config.GET_UPLOADED_LIST_URL() + "?userId=u1&page=1").openStream()) {
            works = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<MediaBean> uploaded = MediaBean.getOriginRingBeansBeans(works);
        MediaBean cut = null;
        // If several entries share the name, the last one is kept; the cut stays null when no
        // entry matches.
        for (MediaBean bean : uploaded) {
            if ("春风分享".equals(bean.name)) {
                cut = bean;
            }
        }
        assertNotEquals(null, cut);
        // The duration is in whole seconds, matching the 13 s cut, and relmusicId names the source
        // song on the server.
        assertEquals(13, cut.duration);
        assertEquals("m1", cut.relmusicId);

        // stretched to the last line, the crop runs on to the song's end at 00:28; OK untouched in
        // this save's set-ring dialog makes it the ringtone
        pick(lines, 5);
        // The earlier set-ring dialog is passed in, so the wait skips it and returns the dialog
        // that follows this save.
        Dialog setRingToEnd = saveAndSetRing(crop, "春风到尾", setRing);
        File toEnd = new File(StorageManager.getInstance().getCropDir(), "春风到尾.mp3");
        // From 5 s to the song's end at 28 s gives 23000 ms.
        assertEquals(23000, MediaTestSupport.durationOf(toEnd), 30);
        setRingToEnd.findViewById(R.id.ok).performClick();
        assertEquals("已成功设置在来电铃声！", ShadowToast.getTextOfLatestToast());
        assertEquals(toEnd.getAbsolutePath(), pathOf(crop, RingtoneManager.TYPE_RINGTONE));
        // Setting the ringtone leaves the alarm set earlier unchanged.
        assertEquals(saved.getAbsolutePath(), pathOf(crop, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aSongThatCantBeReadIsToldAndTheLyricCropCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openEditor(main, "春天的风").findViewById(R.id.lrc_crop_txt).performClick();
        // The intent is taken before the screen is built, so the file can be deleted first.
        Intent intent = started(RingLrcCropActivity.class);
        // the song is taken off the card before the lyric crop opens
        assertTrue(new File(intent.getStringExtra("path")).delete());
        RingLrcCropActivity crop = Robolectric.buildActivity(RingLrcCropActivity.class, intent).setup().get();
        // The screen shows the read error toast and finishes already during setup.
        assertEquals(crop.getString(R.string.read_error), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }

    /** Saves the selection under a name to set it as a ring; the set-ring dialog that follows the earlier one. */
    private static Dialog saveAndSetRing(RingLrcCropActivity crop, String name, Dialog earlier) throws Exception {
        crop.findViewById(R.id.save_ring).performClick();
        // The save dialog is the latest dialog shown after the save button is pressed.
        Dialog save = ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.filename)).setText(name);
        save.findViewById(R.id.set_sing).performClick();
        // The wanted dialog is newer than both the save dialog and the earlier one, and it holds
        // the set_ring_list view. It appears only once the file has been written, hence the wait.
        waitUntil("the set-ring dialog of " + name, () -> ShadowDialog.getLatestDialog() != save
                && ShadowDialog.getLatestDialog() != earlier
                && ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_list) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The file the default sound of that type is set to. */
    private static String pathOf(RingLrcCropActivity crop, int type) {
        // getActualDefaultRingtoneUri gives the media URI set for that type, and its DATA column
        // holds the file path. The try-with-resources block closes the cursor.
        try (Cursor row = crop.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(crop, type),
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }
}
