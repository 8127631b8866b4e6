/*
 * Walks a signed-in user through three ring lists served by the local server: their own works from
 * the personal page, the cropped works made from one home-page album, and the works page of one
 * crop's author. Each step clicks the view a user would, waits through shown for the next
 * fragment, and checks row titles in the order the server sends them.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.FavouritesTest.listOf;
import static com.talmeria.fragment.SocialTestSupport.row;
import static com.talmeria.fragment.SocialTestSupport.rows;
import static com.talmeria.fragment.SocialTestSupport.shown;
import static com.talmeria.fragment.SocialTestSupport.startSignedIn;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.telvivio.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Uploaded rings: mine, another user's, and those made from one album. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /**
     * Reads the title TextView of data row i, counted past the header views.
     */
    private static String name(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tname)).getText().toString();
    }

    @Test
    public void myWorksAnAlbumsCropsAndTheirAuthorsWorks() throws Exception {
        final MainActivity main = startSignedIn("talmeria", "123456");
        main.findViewById(R.id.lperson).performClick();
        PersonalFragment personal = shown(main, R.id.main_root, PersonalFragment.class);
        personal.getView().findViewById(R.id.textView5).performClick();
        UserWorksFragment works = shown(main, R.id.viewpager, UserWorksFragment.class);
        // The rows live in the ListView inside the pull-to-refresh wrapper.
        final ListView mine = ((PullToTopRefreshListView) works.getView().findViewById(R.id.works_ringslist)).getRefreshableView();
        // The rows arrive from the server after the fragment shows, so the count is polled.
        waitUntil("my works", () -> rows(mine) == 2);
        assertEquals("远方的信-结尾", name(mine, 0));
        assertEquals("清晨闹钟-短版", name(mine, 1));
        // Going back returns to the home page, whose album list is read next.
        personal.getView().findViewById(R.id.back_layout).performClick();

        // the rings made from an album of the home page (城市节拍)
        final ListView home = ((PullToTopRefreshListView) main.findViewById(R.id.ringslist)).getRefreshableView();
        waitUntil("the albums", () -> rows(home) == 5);
        // Finds the album with id p3 by its position among the data rows instead of relying on the
        // order the server sends.
        int p3 = 0;
        while (!"p3".equals(((RecAlbumBean) home.getAdapter().getItem(home.getHeaderViewsCount() + p3)).id)) {
            p3++;
        }
        row(home, p3).performClick();
        RecommendDetailFragment album = shown(main, R.id.main_root, RecommendDetailFragment.class);
        album.getView().findViewById(R.id.cropWork).performClick();
        CropedProductionFragment crops = shown(main, R.id.main, CropedProductionFragment.class);
        ListView made = listOf(crops, 2);
        assertEquals("清晨闹钟-短版", name(made, 0));
        assertEquals("城市灯火-高潮", name(made, 1));

        // the second one's author and their works
        row(made, 1).findViewById(R.id.ringicon).performClick();
        AnotherMainFragment author = shown(main, R.id.main, AnotherMainFragment.class);
        // A ViewPager filled by a FragmentPagerAdapter tags its pages "android:switcher:<pager
        // id>:<position>", so tag + 0 names the first page.
        final String tag = "android:switcher:" + R.id.pager + ":";
        // The page fragment is added after the author fragment shows, so the tag is polled before
        // it is read.
        waitUntil("their works page", () -> author.getChildFragmentManager().findFragmentByTag(tag + 0) != null);
        ListView theirs = listOf(author.getChildFragmentManager().findFragmentByTag(tag + 0), 4);
        assertEquals("雪落无声-片段", name(theirs, 0));
        assertEquals("春天的风-副歌", name(theirs, 3));
    }
}
