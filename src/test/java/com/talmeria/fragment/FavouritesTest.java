/*
 * Tests liking and unliking from the signed-in user's collections, where each page of the
 * collection screen shows one kind of item. After each click the test checks the row's icon and
 * also asks the support server for the user's liked ids. The tests then move to another user's
 * collection groups and to the reuse of ring row views. A second test stops the server, so the
 * first load of liked albums fails, then starts it again and checks that the next load brings the
 * page.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.FollowTest.icon;
import static com.talmeria.fragment.FollowTest.swatch;
import static com.talmeria.fragment.SocialTestSupport.ask;
import static com.talmeria.fragment.SocialTestSupport.row;
import static com.talmeria.fragment.SocialTestSupport.rows;
import static com.talmeria.fragment.SocialTestSupport.shown;
import static com.talmeria.fragment.SocialTestSupport.startSignedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.CollectionItem;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.telvivio.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Likes and the collection lists: mine (CollectionMainFragment) and another user's (AnthorCollectionFragment). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Every liked list and every page load is answered by the support server this rule keeps
     * running.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** The ids of what the server has u1 (talmeria) like, under route. */
    static String liked(String route, String list) {
        // The route is asked with userId=u1, and the ids under resp.<list> are joined with commas
        // in server order; for example rows m3 then m1 give "m3,m1", and an empty array gives "".
        try {
            JSONArray a = ask(route + "?userId=u1", null).getJSONObject("resp").getJSONArray(list);
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < a.length(); i++) {
                ids.append(i == 0 ? "" : ",").append(a.getJSONObject(i).getString("id"));
            }
            return ids.toString();
        } catch (Exception e) {
            // Checked failures of the request or of the JSON are rethrown unchecked, so the method
            // can be called inside waitUntil conditions.
            throw new IllegalStateException(e);
        }
    }

    static ListView listOf(final Fragment page, final int rows) throws InterruptedException {
        // The page's view may not exist yet right after the fragment is shown, so the test waits
        // for it before searching it.
        waitUntil(page.getClass().getSimpleName(), () -> page.getView() != null);
        // The list sits inside a pull-to-refresh wrapper, and its rows belong to the wrapped list.
        final ListView list = ((PullToTopRefreshListView) page.getView().findViewById(R.id.ringslist)).getRefreshableView();
        // The row count must equal the expected number exactly, so a page that shows extra rows
        // also makes this wait time out.
        waitUntil("the rows of " + page.getClass().getSimpleName(), () -> rows(list) == rows);
        return list;
    }

    @Test
    public void likeAndUnlikeInMyCollectionsThenSeeTheirs() throws Exception {
        // Every step below needs the signed-in user, because only then do the collection pages
        // load liked items.
        final MainActivity main = startSignedIn("talmeria", "123456");
        main.findViewById(R.id.lperson).performClick();
        PersonalFragment personal = shown(main, R.id.main_root, PersonalFragment.class);
        personal.getView().findViewById(R.id.textView4).performClick();
        final CollectionMainFragment mine = shown(main, R.id.viewpager, CollectionMainFragment.class);
        // The pager's fragments are tagged android:switcher:<pager id>:<position>, so position 0
        // is albums, 1 is originals and 2 is musics.
        final String tag = "android:switcher:" + R.id.pager + ":";
        // The wait is for position 2, so all three pages exist before any of them is used.
        waitUntil("the three pages", () -> mine.getChildFragmentManager().findFragmentByTag(tag + 2) != null);
        // A tab colour is chosen once here, before any page is searched.
        mine.onColorClicked(swatch(main, "#FF3366"));

        // musics: unlike then like again
        ListView musics = listOf(mine.getChildFragmentManager().findFragmentByTag(tag + 2), 2);
        View m1 = row(musics, 1);
        assertEquals("春天的风", ((TextView) m1.findViewById(R.id.tname)).getText().toString());
        final View like = m1.findViewById(R.id.tpraise);
        // A liked row shows the pressed icon before it is clicked.
        assertEquals(R.drawable.zhan_img_pressed, icon(like));
        like.performClick();
        // After the unlike, only m3 stays on the server.
        waitUntil("the unlike", () -> liked("praise/musics", "musics").equals("m3"));
        assertEquals(R.drawable.zhan_img_normal, icon(like));
        like.performClick();
        // The like puts m1 back, now after m3, so the order of the ids shows that it was added
        // again.
        waitUntil("the like", () -> liked("praise/musics", "musics").equals("m3,m1"));
        assertEquals(R.drawable.zhan_img_pressed, icon(like));

        // originals and albums: unlike
        ListView originals = listOf(mine.getChildFragmentManager().findFragmentByTag(tag + 1), 1);
        View o1 = row(originals, 0);
        o1.findViewById(R.id.tpraise).performClick();
        // The originals page's only ring is unliked through its praise button, which empties the
        // server's originals list.
        waitUntil("the unlike of the ring", () -> liked("praise/originals", "originals").isEmpty());
        ListView albums = listOf(mine.getChildFragmentManager().findFragmentByTag(tag + 0), 1);
        assertEquals("春日清新", ((TextView) row(albums, 0).findViewById(R.id.album_intro_text)).getText().toString());
        // An album is unliked through its count view, zhan_num, not through a separate button.
        row(albums, 0).findViewById(R.id.zhan_num).performClick();
        waitUntil("the unlike of the album", () -> liked("praise/periodicals", "periodicals").isEmpty());

        // the ring's author: their collections, then all their liked rings
        o1.findViewById(R.id.ringicon).performClick();
        AnotherMainFragment theirs = shown(main, R.id.main, AnotherMainFragment.class);
        // The collections tab of the author's page uses the same pager tag scheme, at position 1.
        final Fragment collections = theirs.getChildFragmentManager().findFragmentByTag(tag + 1);
        waitUntil("their collections", () -> collections != null && collections.getView() != null
                && ((LinearLayout) collections.getView().findViewById(R.id.aclay)).getChildCount() == 2);
        LinearLayout groups = (LinearLayout) collections.getView().findViewById(R.id.aclay);
        assertEquals("原创", ((TextView) groups.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("音乐", ((TextView) groups.getChildAt(1).findViewById(R.id.textView1)).getText().toString());
        // The first group, originals, opens the author's list of originals in R.id.main.
        groups.getChildAt(0).performClick();
        UserCollectionOriginFragment rings = shown(main, R.id.main, UserCollectionOriginFragment.class);
        ListView list = listOf(rings, 1);
        assertEquals("远方的信-结尾", ((TextView) row(list, 0).findViewById(R.id.tname)).getText().toString());
        // This list is opened from another user's page and shows its own title bar.
        assertEquals(View.VISIBLE, rings.getView().findViewById(R.id.title_layout).getVisibility());

        // their originals given again to the group (a refresh) show once
        @SuppressWarnings("unchecked")
        CollectionItem<MediaBean> group = (CollectionItem<MediaBean>) groups.getChildAt(0);
        // The group is given a copy of the same beans again, as a refresh would do.
        group.updateData(main, new ArrayList<>(rings.mRingBeans), "u2");
        LinearLayout titles = (LinearLayout) group.findViewById(R.id.itemlay);
        // Still one title after the refresh, so updateData replaces the group's old entries
        // instead of adding to them.
        assertEquals(1, titles.getChildCount());
        assertEquals("远方的信-结尾", ((TextView) titles.getChildAt(0).findViewById(R.id.textView2)).getText().toString());

        // the ring's row view taken over by a local crop (no type, no author), then by the ring again
        MediaBean crop = new MediaBean();
        crop.id = "crop";
        crop.name = "我的铃声";
        // The adapter holds the author's ring at position 0 and a local crop at position 1; the
        // crop has no type and no author.
        RingAdapt adapt = new RingAdapt(main, R.layout.ring_item_content, Arrays.asList(rings.mRingBeans.get(0), crop));
        // The view is first made for the crop, then reused for the ring, so the ring's binding
        // must undo whatever the crop's binding hid.
        View view = adapt.getView(1, null, list);
        view = adapt.getView(0, view, list);
        // The play count and its label show again on the reused view, which means the crop's
        // binding did not leave them hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.play_num).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.play_txt).getVisibility());
        view = adapt.getView(1, view, list);
        // The crop's author icon is clicked; after the looper runs, R.id.main still holds the
        // rings list, so no author page was opened.
        view.findViewById(R.id.ringicon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rings, main.getSupportFragmentManager().findFragmentById(R.id.main));
    }

    /** A page of my liked albums that could not be had is asked for again by the next load. */
    @Test
    public void aFailedPageOfMyAlbumsLoadsNextTime() throws Exception {
        final MainActivity main = startSignedIn("talmeria", "123456");
        main.findViewById(R.id.lperson).performClick();
        PersonalFragment personal = shown(main, R.id.main_root, PersonalFragment.class);
        // The server is stopped before the collections open, so the first request for liked albums
        // fails.
        AppTestSupport.stopServer();
        personal.getView().findViewById(R.id.textView4).performClick();
        final CollectionMainFragment mine = shown(main, R.id.viewpager, CollectionMainFragment.class);
        final String tag = "android:switcher:" + R.id.pager + ":0";
        waitUntil("the albums page", () -> mine.getChildFragmentManager().findFragmentByTag(tag) != null
                && mine.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        final UserCollectionAlbumFragment albums = (UserCollectionAlbumFragment) mine.getChildFragmentManager().findFragmentByTag(tag);
        final View tips = albums.getView().findViewById(R.id.tips_layout);
        // The tips layout showing is the sign that the failed load has finished.
        waitUntil("the failure", () -> tips.getVisibility() == View.VISIBLE);
        AppTestSupport.startServer();
        // With the server back, a load-more click asks again for the page that failed, and the
        // single liked album arrives.
        albums.mListView.onLoadMore();
        ListView list = listOf(albums, 1);
        assertEquals("春日清新", ((TextView) row(list, 0).findViewById(R.id.album_intro_text)).getText().toString());
        // The tips are hidden once rows are shown.
        assertEquals(View.GONE, tips.getVisibility());
    }
}
