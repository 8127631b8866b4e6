/*
 * Covers the home page of recommended albums and its banner loop. It checks loading, paging to an
 * empty second page, pull refresh and retry of a failed page. It checks the play count that
 * opening an album adds on the server, a banner opening its album, and the loop ending once the
 * home is replaced. A second test calls the loop step directly to show that the banner index wraps
 * from the last banner to the first.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.BrowseSupport.ended;
import static com.talmeria.fragment.BrowseSupport.failedPageAskedAgain;
import static com.talmeria.fragment.BrowseSupport.idle;
import static com.talmeria.fragment.BrowseSupport.loops;
import static com.talmeria.fragment.BrowseSupport.number;
import static com.talmeria.fragment.BrowseSupport.pull;
import static com.talmeria.fragment.BrowseSupport.row;
import static com.talmeria.fragment.BrowseSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.util.Config;
import com.telvivio.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecommendMainFragmentTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void homePagesAndRefreshesItsAlbumsAndOpensTheDetailOfAnAlbumAndOfABanner() throws Exception {
        // Threads already running for RecommendMainFragment are set aside, so the banner thread
        // this home starts can be singled out.
        Set<Thread> others = loops(RecommendMainFragment.class);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecommendMainFragment home = shown(main, R.id.main_content);
        waitUntil("the albums", () -> home.recAlbumBeans.size() == 5);
        final ViewPager banners = home.advPager;
        waitUntil("the banners", () -> banners.getAdapter() != null);
        Set<Thread> bannerLoop = loops(RecommendMainFragment.class);
        bannerLoop.removeAll(others);
        // Exactly one new loop thread appears once the banners are shown, along with four banner
        // pages and four indicator views.
        assertEquals(1, bannerLoop.size());
        assertEquals(4, banners.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.vb)).getChildCount());

        // scrolled to the end the list asks for page 2, which is empty: the list ends there
        home.mListView.onLoadMore();
        // Page 2 is empty, so the list sets its tag to false and the count stays at five.
        waitUntil("the end of the list", () -> "false".equals(home.mListView.getTag()));
        assertEquals(5, home.recAlbumBeans.size());
        // a pull reloads page 1 in place
        row(home.mListView, 0);
        pull(home.mPullToTopRefreshListView);
        // The page number reads 2 right after the pull, before the refresh has finished.
        assertEquals(2, home.page);
        // The refresh counts as done once the header child's height has collapsed to zero.
        waitUntil("the refresh", () -> home.mPullToTopRefreshListView.getChildAt(0).getLayoutParams().height == 0);
        assertEquals(5, home.recAlbumBeans.size());
        // and pages on again; a page that fails to come is asked for again
        failedPageAskedAgain(home.mListView, () -> home.page);

        // an album opens its detail page and counts a play of the album on the server
        final String album = Config.GET_ALBUM_BYID() + "?id=p5";
        // The album's play count is read from the server first, and opening the album must raise
        // it by exactly one.
        final int plays = number(album, "periodical", "playNum");
        row(home.mListView, home.mListView.getHeaderViewsCount()).performClick();
        RecommendDetailFragment detail = shown(main, R.id.main_root);
        assertEquals("冬日回忆", detail.mRecAlbumBean.mtitle);
        waitUntil("the play count", () -> number(album, "periodical", "playNum") == plays + 1);
        main.onBackPressed();

        // a banner of an album fetches it and opens its detail page
        String[] bannerAlbums = { "春日清新", "城市节拍", "冬日回忆" };
        int current = banners.getCurrentItem();
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            // The banner on screen is the child whose left edge is the current item times the
            // pager width.
            if (page.getLeft() == current * banners.getWidth()) {
                page.performClick();
            }
        }
        // The banner first fetches its album, so the detail page is waited for rather than
        // expected at once.
        waitUntil("the banner's album", () -> shown(main, R.id.main_root) instanceof RecommendDetailFragment);
        assertEquals(bannerAlbums[current], ((RecommendDetailFragment) shown(main, R.id.main_root)).mRecAlbumBean.mtitle);

        // another page in its place: the home has no activity and its banner loop ends
        main.onBackPressed();
        main.leftClick(1);
        idle();
        // Once another page replaces the home, the fragment has no activity, and its banner loop
        // thread must end.
        assertNull(home.getMainActivity());
        ended("the end of the banner loop", bannerLoop);
    }

    @Test
    public void theBannerLoopGoesBackToTheFirstBannerAfterTheLastOfAnyNumber() throws Exception {
        RecommendMainFragment home = new RecommendMainFragment();
        Field dots = RecommendMainFragment.class.getDeclaredField("imageViews");
        dots.setAccessible(true);
        // Three indicator views are set by reflection, so index 2 is the last banner.
        dots.set(home, new ImageView[3]);
        home.what.set(2);
        // the loop's pause of three seconds cut short
        Thread.currentThread().interrupt();
        // whatOption steps from 2; with three banners the next index, 3, is past the end and wraps
        // to 0.
        home.whatOption();
        assertEquals(0, home.what.get());
    }
}
