/*
 * Checks the music house screen opened from the side menu. It replaces the home fragment, shows a
 * tab strip whose indicator can be recoloured, and switches pages by tab click. Its online music
 * tab pages by time, ends, and refreshes on a pull, and the originals and accompaniments tabs fill
 * their lists. tab finds a page among the house's child fragments. recoloured pushes a tagged view
 * through a colour callback and reads the strip's private indicator field back by reflection.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.BrowseSupport.idle;
import static com.talmeria.fragment.BrowseSupport.pull;
import static com.talmeria.fragment.BrowseSupport.row;
import static com.talmeria.fragment.BrowseSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.telvivio.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicHouseFragmentTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** The tab page of the given class. */
    static <T extends Fragment> T tab(MusicHouseFragment house, Class<T> page) {
        // Searches the house's child fragment manager, where the tab pages are found, and returns
        // the first instance of the requested class.
        for (Fragment f : house.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return page.cast(f);
            }
        }
        // An AssertionError turns a missing tab into a test failure at this point instead of a
        // null later on.
        throw new AssertionError("no tab " + page);
    }

    /** The colour of the tab strip's indicator, after a colour view with that tag is clicked on the page. */
    static int recoloured(View tabs, String tag, java.util.function.Consumer<View> onColorClicked) throws Exception {
        // The swatch is never attached to a window; only its tag carries the colour string to the
        // callback.
        View swatch = new View(tabs.getContext());
        swatch.setTag(tag);
        onColorClicked.accept(swatch);
        // getDeclaredField looks only at the strip's own class, so the field has to be declared
        // there and not in a superclass.
        java.lang.reflect.Field color = tabs.getClass().getDeclaredField("indicatorColor");
        color.setAccessible(true);
        return color.getInt(tabs);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListOriginalsMusicAndAccompanimentsPagedByTimeWithRefresh() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = shown(main, R.id.main_content);
        main.leftClick(1);
        MusicHouseFragment house = shown(main, R.id.main_content);
        // the music house takes the home page's place
        assertFalse(home.isAdded());
        ViewGroup tabs = (ViewGroup) house.getView().findViewById(R.id.tabs);
        assertEquals("原创", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The tag is an RGB hex string, and the expected value is that colour as an opaque ARGB
        // int, with alpha FF in front.
        assertEquals(0xFFFF3366, recoloured(tabs, "#FF3366", house::onColorClicked));
        tabs.getChildAt(1).performClick();
        idle();
        // The clicked tab has index 1, so after the looper runs the click the pager must be on
        // item 1.
        assertEquals(1, ((ViewPager) house.getView().findViewById(R.id.pager)).getCurrentItem());

        final MusicOnlineFragment music = tab(house, MusicOnlineFragment.class);
        // The first page holds ten rows; the next page adds two more, giving twelve.
        waitUntil("the first page of music", () -> music.mRingBeans.size() == 10);
        View first = row(music.mListView, 0);
        assertEquals("雪落无声", text(first, R.id.tname));
        assertEquals("苏晴", text(first, R.id.tvol));
        // the next page goes on from the last one's time, then the list ends
        music.mListView.onLoadMore();
        waitUntil("the second page", () -> music.mRingBeans.size() == 12);
        assertEquals("春天的风", music.mRingBeans.get(11).name);
        music.mListView.onLoadMore();
        // The list marks that nothing is left by setting its tag to the string false, and the
        // further load adds no rows.
        waitUntil("the end of the list", () -> "false".equals(music.mListView.getTag()));
        assertEquals(12, music.mRingBeans.size());
        // a pull starts again from the newest, and pages on again
        row(music.mListView, 0);
        // A pull drops the paged rows and reloads from the newest, so the count falls back from 12
        // to 10 and the first row is the same song as before.
        pull(music.mPullToTopRefreshListView);
        waitUntil("the refresh", () -> music.mRingBeans.size() == 10);
        assertEquals("雪落无声", music.mRingBeans.get(0).name);
        music.mListView.onLoadMore();
        waitUntil("the second page again", () -> music.mRingBeans.size() == 12);

        final OriginalRingFragment originals = tab(house, OriginalRingFragment.class);
        // The other two tabs fill their own lists, and each is waited for by its own row count.
        waitUntil("the originals", () -> originals.mRingBeans.size() == 6);
        assertEquals("雪落无声-片段", text(row(originals.mListView, 0), R.id.tname));
        final AccompanimentFragment accompaniments = tab(house, AccompanimentFragment.class);
        waitUntil("the accompaniments", () -> accompaniments.mRingBeans.size() == 4);
        assertEquals("远方的信(伴奏)", text(row(accompaniments.mListView, 0), R.id.tname));
    }
}
