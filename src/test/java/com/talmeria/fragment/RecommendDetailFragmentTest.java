/*
 * Follows an album from the home list to its detail page. It checks the header text, the tracks,
 * the video button and the address it opens, and playback carrying on to the next track. It also
 * checks the related albums pager, liking the album after a forced login, and opening a related
 * album's own detail page. Threads that page the related albums are tracked through
 * BrowseSupport.loops. Those running before the activity is built are set aside, so exactly the
 * two started by the two detail pages can be waited on once both pages are closed.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.BrowseSupport.ended;
import static com.talmeria.fragment.BrowseSupport.get;
import static com.talmeria.fragment.BrowseSupport.idle;
import static com.talmeria.fragment.BrowseSupport.logInAndGoBack;
import static com.talmeria.fragment.BrowseSupport.loops;
import static com.talmeria.fragment.BrowseSupport.row;
import static com.talmeria.fragment.BrowseSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.activity.VideoPlayerActivity;
import com.talmeria.model.MediaBean;
import com.talmeria.util.Config;
import com.telvivio.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecommendDetailFragmentTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void albumShowsItsHeaderVideoAndTracksThatPlayOnRelatedAlbumsAndTheUserLikesIt() throws Exception {
        // Threads counted here belong to earlier work and are excluded later, when the paging
        // threads of this test's pages are collected.
        Set<Thread> others = loops(RecommendDetailFragment.class);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecommendMainFragment home = shown(main, R.id.main_content);
        waitUntil("the albums", () -> home.recAlbumBeans.size() == 5);
        // The first row after the header views is the first album, and clicking it opens the
        // detail page over the main root.
        row(home.mListView, home.mListView.getHeaderViewsCount()).performClick();
        final RecommendDetailFragment detail = shown(main, R.id.main_root);
        View page = detail.getView();
        assertEquals("冬日回忆", text(page, R.id.album_detail_title));
        assertEquals("Vol.5", text(page, R.id.album_detail_vol));
        assertEquals("雪落无声，回忆童年的歌。", text(page, R.id.album_intro_content));

        // the album's tracks in its order, and the other albums in the pager under them
        waitUntil("the tracks", () -> detail.mRingBeans.size() == 2);
        assertEquals("童年回忆", detail.mRingBeans.get(0).name);
        assertEquals("雪落无声", detail.mRingBeans.get(1).name);

        // the album's video: its button opens the player on the address the server serves
        View video = page.findViewById(R.id.videoplay);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        String url = player.getStringExtra("url");
        assertEquals(Config.getBaseUrl() + "files/audio/m12.mp3", url);
        // Opening a connection to the video URL and getting a 200 shows the test server really
        // serves that file.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // a track played to its end opens and plays the one after it, under the header row
        MediaBean first = detail.mRingBeans.get(0);
        MediaBean second = detail.mRingBeans.get(1);
        // Both tracks are made playable through RingOnlineFragmentTest's helpers before playback
        // starts.
        RingOnlineFragmentTest.playable(first);
        RingOnlineFragmentTest.playable(second);
        // The first track's row sits right after the header views, and its toggle button starts
        // that track.
        row(detail.mListView, detail.mListView.getHeaderViewsCount()).findViewById(R.id.expandable_toggle_button).performClick();
        idle();
        // Once the first track reaches its end, the application's player must be playing the
        // second track's address.
        RingOnlineFragmentTest.playToEnd(first);
        MediaPlayer playing = main.getmApplication().getPlayer();
        assertTrue(playing.isPlaying());
        assertEquals(DataSource.toDataSource(second.musicUrl), shadowOf(playing).getDataSource());
        row(detail.mListView, detail.mListView.getHeaderViewsCount() + 1).findViewById(R.id.expandable_toggle_button).performClick();
        // The related albums arrive asynchronously; once the adapter is set, four pages and four
        // indicator views are expected.
        waitUntil("the related albums", () -> detail.advPager.getAdapter() != null);
        assertEquals(4, detail.advPager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.vb)).getChildCount());

        // like: logged out it asks for a login first; then the album is liked on the server
        ImageView like = (ImageView) page.findViewById(R.id.like_iv);
        // A like while logged out opens LoginFragment; after logging in and going back, the same
        // detail instance is on screen.
        like.performClick();
        assertTrue(shown(main, R.id.main_root) instanceof LoginFragment);
        logInAndGoBack(main);
        assertEquals(detail, shown(main, R.id.main_root));
        like.performClick();
        // The like icon switches to the pressed drawable at once, and the server's liked album
        // list for user u1 later contains id p5.
        assertEquals(R.drawable.musiccrop_detailspage_like_pressed, shadowOf(like.getDrawable()).getCreatedFromResId());
        final String liked = Config.GET_PRAISE_ALNBUM_LIST_URL() + "?page=1&userId=u1";
        waitUntil("the like on the server", () -> get(liked, null).toString().contains("\"id\":\"p5\""));
        assertTrue(detail.mRecAlbumBean.isFav);

        // a related album, under the tracks, opens its own detail page over this one
        row(detail.mListView, detail.mListView.getCount() - 1);
        ViewPager related = detail.advPager;
        int current = related.getCurrentItem();
        // Only the page whose left edge equals the current item times the pager width is on
        // screen; with item 1 and a 480 px pager, that is the child at 480.
        for (int i = 0; i < related.getChildCount(); i++) {
            View album = related.getChildAt(i);
            if (album.getLeft() == current * related.getWidth()) {
                String title = ((TextView) album.findViewById(R.id.ctitle)).getText().toString();
                album.performClick();
                RecommendDetailFragment next = shown(main, R.id.main_root);
                assertEquals(title, next.mRecAlbumBean.mtitle);
                assertEquals(title, text(next.getView(), R.id.album_detail_title));
                // The opened album's page shows no video button.
                assertEquals(View.GONE, next.getView().findViewById(R.id.videoplay).getVisibility());
            }
        }
        // The new detail page is now on top, in place of this one.
        assertTrue(shown(main, R.id.main_root) != detail);

        // both pages closed, their related albums stop paging
        final Set<Thread> paging = new HashSet<>();
        // Paging threads are gathered until two new ones exist beyond those found at the start,
        // one for each detail page.
        waitUntil("the paging of both pages", () -> {
            paging.addAll(loops(RecommendDetailFragment.class));
            paging.removeAll(others);
            return paging.size() == 2;
        });
        // Two back presses close both detail pages, and ended then waits for the two collected
        // threads to finish.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        ended("the end of the paging", paging);
    }
}
