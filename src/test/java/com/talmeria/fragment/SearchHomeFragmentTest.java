/*
 * Checks the search home page and the searches it leads to, from the default list through keyword
 * results to the song, ring, third-party and album searches, against the test server rule. Each
 * step clicks the real views and waits for the server-filled beans, matching row counts by kind
 * with count. The album search is paged with onLoadMore, refreshed with a pull, and retried after
 * a failed page through BrowseSupport helpers. A second test recreates the activity with the
 * search dialog open and checks that the search button still gives working results.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.BrowseSupport.failedPageAskedAgain;
import static com.talmeria.fragment.BrowseSupport.idle;
import static com.talmeria.fragment.BrowseSupport.pull;
import static com.talmeria.fragment.BrowseSupport.row;
import static com.talmeria.fragment.BrowseSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.ContentBean;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.telvivio.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHomeFragmentTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** How many rows of the list are of the kind. */
    private static int count(List<? extends ContentBean> rows, String kind) {
        // Matches by calling equals on kind, so a row with a null dectype is simply not counted.
        int n = 0;
        for (ContentBean row : rows) {
            n += kind.equals(row.dectype) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void defaultListThenAKeywordOfEachKindAndAnEmptyKeywordRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.leftClick(2);
        final SearchHomeFragment home = shown(main, R.id.main_content);
        // The default list holds 20 rows: 6 rings, 6 songs and 3 third-party items, with the rest
        // title and album rows.
        waitUntil("the default list", () -> home.mRingBeans.size() == 20);
        assertEquals(6, count(home.mRingBeans, MediaBean.RING));
        assertEquals(6, count(home.mRingBeans, MediaBean.MUSIC));
        assertEquals(3, count(home.mRingBeans, MediaBean.THREE));
        // the album row: the first album large, two more in its grid, each opening its album
        View albums = row(home.mListView, 1);
        assertEquals(((RecAlbumBean) home.mRingBeans.get(1)).mtitle,
                ((TextView) albums.findViewById(R.id.ctitle)).getText().toString());
        GridView grid = (GridView) albums.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        // Grid item 0 is the second album overall, since the first one is shown large; clicking it
        // opens that album's detail page.
        String second = ((RecAlbumBean) grid.getAdapter().getItem(0)).mtitle;
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(second, ((RecommendDetailFragment) shown(main, R.id.main_root)).mRecAlbumBean.mtitle);
        // Back leaves the album detail so the search button can be used on the home page.
        main.onBackPressed();

        // the search button: an empty keyword is refused, "日" opens its results
        SearchInputFragment input = input(main, "  ");
        assertEquals("请输入关键字哦！", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isAdded());
        input.minpuText.setText("日");
        input.mSearch.performClick();
        final SearchHomeFragment result = shown(main, R.id.main_root);
        assertEquals("日", ((TextView) result.getView().findViewById(R.id.title_text1)).getText().toString());
        waitUntil("the results", () -> result.mRingBeans.size() == 12);
        assertEquals("冬日回忆", ((RecAlbumBean) result.mRingBeans.get(1)).mtitle);
        assertEquals(2, count(result.mRingBeans, MediaBean.RING));
        assertEquals(6, count(result.mRingBeans, MediaBean.MUSIC));

        // more than five songs: "more" opens the song search
        int musicTitle = result.mRingBeans.size() - 7;
        assertEquals(MediaBean.MUSICT, result.mRingBeans.get(musicTitle).dectype);
        row(result.mListView, musicTitle).findViewById(R.id.more).performClick();
        final SearchMusicFragment songs = shown(main, R.id.main);
        waitUntil("the songs", () -> songs.mRingBeans.size() == 6);
        // the searches of rings, third-party items and albums
        SearchRingFragment.Lancher(main, "-");
        final SearchRingFragment rings = shown(main, R.id.main);
        waitUntil("the rings", () -> rings.mRingBeans.size() == 6);
        SearchThreeFragment.Lancher(main, "版");
        final SearchThreeFragment three = shown(main, R.id.main);
        waitUntil("the third-party items", () -> three.mRingBeans.size() == 2);
        assertEquals(MediaBean.THREE, three.mRingBeans.get(0).dectype);

        // five albums or more: the albums' "more" opens the album search, a page at a time
        input(main, "的");
        final SearchHomeFragment many = shown(main, R.id.main);
        waitUntil("the results", () -> many.mRingBeans.size() > 0);
        assertEquals(MediaBean.ALBUMT, many.mRingBeans.get(0).dectype);
        View more = row(many.mListView, 0).findViewById(R.id.more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        final SearchAlbumFragment found = shown(main, R.id.main_root);
        waitUntil("the albums", () -> found.recAlbumBeans.size() == 5);
        // Asking for the next page brings nothing new; the list's tag becomes "false" to mark the
        // end, and the count stays at 5.
        found.mListView.onLoadMore();
        waitUntil("the end of the albums", () -> "false".equals(found.mListView.getTag()));
        assertEquals(5, found.recAlbumBeans.size());
        // a pull starts again and pages on; a page that fails to come is asked for again
        row(found.mListView, 0);
        pull(found.mPullToTopRefreshListView);
        // The refresh is over when the header row's height is back to 0.
        waitUntil("the refresh", () -> found.mPullToTopRefreshListView.getChildAt(0).getLayoutParams().height == 0);
        // The page supplier lets the helper see which page the fragment asks for again after a
        // failed load.
        failedPageAskedAgain(found.mListView, () -> found.page);
    }

    @Test
    public void aSearchDialogTheSystemRecreatesClosesAndTheSearchButtonOpensAWorkingOne() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens the search input dialog so that it is showing when the activity is recreated.
        screen.get().findViewById(R.id.imgRightMenu).performClick();
        idle();
        screen.recreate();
        MainActivity main = screen.get();
        idle();
        // The recreated activity has no search input fragment under its tag, so the dialog is not
        // restored.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SearchInputFragment"));
        input(main, "日");
        final SearchHomeFragment result = shown(main, R.id.main_root);
        waitUntil("the results", () -> result.mRingBeans.size() == 12);
    }

    /** The search button, with the keyword typed. */
    private static SearchInputFragment input(MainActivity main, String key) {
        // The right-hand menu button opens the search input; idle lets the dialog fragment be
        // added before it is looked up by tag.
        main.findViewById(R.id.imgRightMenu).performClick();
        idle();
        SearchInputFragment input = (SearchInputFragment) main.getSupportFragmentManager().findFragmentByTag("SearchInputFragment");
        input.minpuText.setText(key);
        input.mSearch.performClick();
        return input;
    }
}
