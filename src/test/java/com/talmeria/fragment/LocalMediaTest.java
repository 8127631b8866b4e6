/*
 * Tests the personal page's local and download screens against audio files that each test creates
 * and registers in the MediaStore. setUp makes one crop file before the activity starts, and each
 * test may add further files before it opens a screen. Helpers walk from the personal page to the
 * local screen and a tab, wait until the tab's loader has rows, and find a row by laying out the
 * list. The tests then cover what each tab lists, playing from a row, setting a ringtone, deleting
 * and opening the editor.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.MediaBean;
import com.talmeria.util.SetRingUtil;
import com.telvivio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Local media: the personal page's local and download screens, on files and MediaStore rows put there. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

    /**
     * Built fresh in setUp for each test, after the crop file exists.
     */
    private MainActivity main;
    /**
     * The crop file made in setUp, which every test expects to see as "我的裁剪" on the crops tab.
     */
    private File crop;

    /**
     * The activity runs against the support server this rule keeps running.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void setUp() throws Exception {
        // The file is made before the activity is built, so the crops loader finds it on its first
        // load.
        crop = audio(StorageManager.getInstance().getCropDir(), "我的裁剪.mp3", 20);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }


    /** A small file, registered in the MediaStore the way the app registers its rings; the player knows it. */
    private static File audio(File dir, String name, long seconds) throws Exception {
        // mkdirs makes the folder if it is missing; its result is not checked.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // Four bytes are enough, because playback goes through the shadow player and never decodes
        // the file.
        out.write(new byte[] {1, 2, 3, 4});
        out.close();
        // SetRingUtil.getUri puts the file's MediaStore row there with the given duration in
        // seconds; a null answer fails the test at once.
        assertNotNull(SetRingUtil.getUri(RuntimeEnvironment.getApplication(), file.getAbsolutePath(), seconds, null));
        // The shadow player needs media info for this path, or it cannot prepare the file; 20
        // seconds becomes 20000 milliseconds here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) seconds * 1000, 0));
        return file;
    }

    /** The MediaStore row's id of a path, or -1. */
    private static long row(String path) {
        // Looks up the external audio table by exact DATA path; the file itself is not checked.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null);
        try {
            // -1 means the path has no row.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            // The cursor is closed on both the found and the not-found paths.
            c.close();
        }
    }

    private static List<String> names(RingLocalFragment<?> page) {
        List<String> names = new ArrayList<String>();
        ListView list = page.mListView;
        // Only MediaBean items are named, so any other kind of adapter item is skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MediaBean) {
                names.add(((MediaBean) item).name);
            }
        }
        // Sorted so the result does not depend on the loader's order; for example three files come
        // out in the string's natural order.
        Collections.sort(names);
        return names;
    }

    /** The row of the list that shows the title. */
    private static View row(RingLocalFragment<?> page, String title) {
        ListView list = page.mListView;
        // The list is measured and laid out at 480 by 1600 pixels so that it creates row views;
        // only rows inside that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tname);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A title that is in the data but lies below the laid-out height also ends up here.
        throw new AssertionError("no row " + title);
    }

    private PersonalFragment personal() throws Exception {
        main.findViewById(R.id.lperson).performClick();
        // The personal page is shown in main_root after the tap, and the test waits for it.
        waitUntil("the personal page", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof PersonalFragment);
        return (PersonalFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_root);
    }

    /** Personal page -> 本地: the local screen with its tabs. */
    private MedialLocalFragment local() throws Exception {
        // textView2 on the personal page opens the local screen in R.id.viewpager.
        personal().getView().findViewById(R.id.textView2).performClick();
        waitUntil("the local screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.viewpager) instanceof MedialLocalFragment);
        return (MedialLocalFragment) main.getSupportFragmentManager().findFragmentById(R.id.viewpager);
    }

    private static RingLocalFragment<?> tab(MedialLocalFragment local, int index) throws Exception {
        ((ViewGroup) local.getView().findViewById(R.id.tabs)).getChildAt(index).performClick();
        final RingLocalFragment<?> page = (RingLocalFragment<?>) local.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
        // The wait ends only once the tab's loader has given at least one row, so a tab with
        // nothing to list would time out here.
        waitUntil("the rows of tab " + index, () -> page.mRingBeans.size() > 0);
        return page;
    }

    private RingLocalFragment<?> crops() throws Exception {
        // Tab 0 is the crops tab.
        return tab(local(), 0);
    }

    @Test
    public void tabsListWhatTheirLoadersFind() throws Exception {
        StorageManager storage = StorageManager.getInstance();
        // One file goes in the rings folder and one in Music, so tab 1 and the downloads screen
        // have their own files to find.
        audio(storage.getRingsDir(), "下载的铃声.mp3", 30);
        audio(new File(Environment.getExternalStorageDirectory(), "Music"), "一首歌.mp3", 200);
        // This crop is registered and then deleted, so only its MediaStore row is left and the
        // crops tab must not list it.
        assertTrue(audio(storage.getCropDir(), "已删除.mp3", 10).delete());

        MedialLocalFragment local = local();
        // The colour check uses the tab strip with the colour string "#3366CC", which gives the
        // opaque value 0xFF3366CC.
        assertEquals(0xFF3366CC, MusicHouseFragmentTest.recoloured(local.getView().findViewById(R.id.tabs), "#3366CC", local::onColorClicked));
        RingLocalFragment<?> crops = tab(local, 0);
        assertEquals("[我的裁剪]", names(crops).toString());
        // The duration of 20 comes from the registration in setUp.
        assertEquals(20, ((MediaBean) crops.mRingBeans.get(0)).duration);
        assertEquals(crop.getAbsolutePath(), ((MediaBean) crops.mRingBeans.get(0)).getSrcPath());
        // Tab 1 lists the files in Music, rings and crops alike, but still not the deleted crop.
        assertEquals("[一首歌, 下载的铃声, 我的裁剪]", names(tab(local, 1)).toString());

        // textView3 on the personal page opens the downloads screen, which lists only the rings
        // folder.
        personal().getView().findViewById(R.id.textView3).performClick();
        waitUntil("the downloads", () -> main.getSupportFragmentManager().findFragmentById(R.id.viewpager) instanceof MediaDownloadFragment);
        RingLocalFragment<?> downs = (RingLocalFragment<?>) main.getSupportFragmentManager().findFragmentById(R.id.viewpager);
        waitUntil("the downloaded rows", () -> downs.mRingBeans.size() > 0);
        assertEquals("[下载的铃声]", names(downs).toString());
    }

    @Test
    public void aRowPlaysWhenOpenedStopsWhenClosedAndTheNextPlaysAfterIt() throws Exception {
        audio(StorageManager.getInstance().getCropDir(), "另一段.mp3", 15);
        RingLocalFragment<?> crops = crops();
        // Opening a row starts its file on the activity's current player.
        row(crops, "我的裁剪").findViewById(R.id.expandable_toggle_button).performClick();
        MediaPlayer player = main.getCurrentPlay();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(crop.getAbsolutePath()), shadowOf(player).getDataSource());
        // the row's play button pauses and goes on
        View button = row(crops, "我的裁剪").findViewById(R.id.rtDetailPlayImageButton1);
        // The row's play button pauses the player and a second press resumes it.
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        button.performClick();
        assertTrue(player.isPlaying());

        // Closing the opened row stops the player rather than pausing it.
        row(crops, "我的裁剪").findViewById(R.id.expandable_toggle_button).performClick();
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

        // played to its end, a row opens and plays the row after it
        MediaBean first = (MediaBean) crops.mRingBeans.get(0);
        MediaBean second = (MediaBean) crops.mRingBeans.get(1);
        row(crops, first.name).findViewById(R.id.expandable_toggle_button).performClick();
        // After playback reaches the end, the row after first plays and its play controls show.
        RingOnlineFragmentTest.playToEnd(first);
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(second.getSrcPath()), shadowOf(player).getDataSource());
        assertEquals(View.VISIBLE, row(crops, second.name).findViewById(R.id.playcontral).getVisibility());
    }

    @Test
    public void setAsRingCopiesTheRowToTheRingsAndMakesItTheRingtone() throws Exception {
        audio(StorageManager.getInstance().getCropDir(), "另一段.mp3", 15);
        RingLocalFragment<?> crops = crops();
        // 闹钟铃声 chosen for another crop first
        View row = row(crops, "另一段");
        row.findViewById(R.id.expandable_toggle_button).performClick();
        row.findViewById(R.id.textView1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView kinds = (ListView) dialog.findViewById(R.id.set_ring_list);
        // Position 2 in the list of kinds is the alarm entry that the toast below confirms.
        kinds.performItemClick(kinds.getChildAt(2), 2, 2);
        dialog.findViewById(R.id.ok).performClick();
        waitUntil("the alarm", () -> "已成功设置在闹钟铃声！".equals(ShadowToast.getTextOfLatestToast()));
        // The row is closed again before the crop's own row is opened.
        row(crops, "另一段").findViewById(R.id.expandable_toggle_button).performClick();

        // OK with no choice in the next dialog sets the ringtone
        row = row(crops, "我的裁剪");
        row.findViewById(R.id.expandable_toggle_button).performClick();
        row.findViewById(R.id.textView1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK is pressed with no choice made, so this dialog does not keep the previous alarm
        // choice and sets the ringtone.
        dialog.findViewById(R.id.ok).performClick();

        // The ringtone is set in the background, so the test waits until a default ringtone URI
        // exists.
        waitUntil("the ringtone", () -> RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE) != null);
        // the default ringtone is the MediaStore row of a copy of the crop under the rings
        Cursor c = main.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE),
                new String[] {MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
        assertTrue(c.moveToFirst());
        File ring = new File(c.getString(0));
        assertEquals(1, c.getInt(1));
        c.close();
        // The row is for a copy in the rings folder, not for the crop itself: same length, and a
        // name that begins with the crop's title.
        assertEquals(StorageManager.getInstance().getRingsDir(), ring.getParentFile());
        assertTrue(ring.getName().startsWith("我的裁剪"));
        assertEquals(crop.length(), ring.length());
        assertEquals("已成功设置在来电铃声！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheFileAndItsMediaStoreRow() throws Exception {
        audio(StorageManager.getInstance().getCropDir(), "另一段.mp3", 15);
        RingLocalFragment<?> crops = crops();
        // The crop's MediaStore row exists before the delete, so the later -1 shows that the
        // delete removed it.
        assertTrue(row(crop.getAbsolutePath()) != -1);
        View row = row(crops, "我的裁剪");
        row.findViewById(R.id.expandable_toggle_button).performClick();
        row.findViewById(R.id.textView6).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除该歌曲吗？", shadowOf(dialog).getMessage().toString());
        // The positive button confirms; the looper then runs the work the delete posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(crop.exists());
        assertEquals(-1, row(crop.getAbsolutePath()));
        // Only the other crop remains in the list, so the deleted row also leaves the adapter.
        assertEquals("[另一段]", names(crops).toString());
        // the row was playing: deleting it closes it and stops the player
        assertFalse(main.getCurrentPlay().isPlaying());
    }

    @Test
    public void cropOpensTheEditorOnTheFile() throws Exception {
        RingLocalFragment<?> crops = crops();
        View row = row(crops, "我的裁剪");
        row.findViewById(R.id.expandable_toggle_button).performClick();
        row.findViewById(R.id.textView3).performClick();
        // The editor is started as an activity and given the row's media bean as the media_bean
        // extra.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TalmeRiaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(crop.getAbsolutePath(), ((MediaBean) started.getSerializableExtra("media_bean")).getSrcPath());
        // Opening the editor leaves the player stopped.
        assertFalse(main.getCurrentPlay().isPlaying());
    }
}
