/*
 * Checks the app's cold start under Robolectric against the per-test server from
 * AppTestSupport.Server. SplashActivity is built three times, once for each way it hands over to
 * MainActivity. The intent from the second build is then used to build MainActivity, and the test
 * polls its album list and banner pager with waitUntil until the server's seed data has loaded.
 * The builds run in this order because the first counts as the first launch and the later ones as
 * later launches.
 */
package com.talmeria.activity;

import static com.talmeria.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.telvivio.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void launchesGoFromTheSplashToTheHomePageFilledFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The later checks rely on the app's own Application class being the one Robolectric
        // created from the manifest.
        assertTrue(app instanceof LingCropApplication);

        // first launch: straight on to the main screen
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes as soon as it starts the main screen, so it never stays on the back
        // stack.
        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a later launch asks for a splash ad; "no ad" opens the main screen
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main looper's pending tasks so the ad request's posted callbacks have run
        // before the test reads which activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        // This intent is kept so MainActivity is later built with exactly what the splash sent it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(later.isFinishing());
        // an ad that shows and is dismissed opens it too, and the splash closes behind it
        SplashActivity shown = Robolectric.buildActivity(SplashActivity.class).get();
        // Built without setup, so the ad request never runs and the listener's dismiss path is
        // driven by itself.
        new SplashActivity.OpenMainAfterAdListener(shown).onSplashDismiss();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());

        // Passing the splash's intent builds the main screen the way the splash launched it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ListView albums = ((PullToTopRefreshListView) main.findViewById(R.id.ringslist)).getRefreshableView();
        // the five albums of the seed data, newest first, under the banner header
        waitUntil("the recommended albums", () -> albums.getAdapter().getCount() - albums.getHeaderViewsCount()
                - albums.getFooterViewsCount() == 5);
        // Adapter positions count the header views, so the first album sits at index
        // getHeaderViewsCount(), not 0.
        Object firstAlbum = albums.getAdapter().getItem(albums.getHeaderViewsCount());
        assertEquals("冬日回忆", ((com.talmeria.model.RecAlbumBean) firstAlbum).mtitle);
        final ViewPager banners = (ViewPager) main.findViewById(R.id.autoScrollViewPager1);
        // The pager's adapter can still be null while the banners load, so it is checked before
        // its count.
        waitUntil("the banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 4);
        // Renders the first album row with no view to recycle, so the title is read from a freshly
        // bound row.
        TextView title = (TextView) albums.getAdapter().getView(albums.getHeaderViewsCount(), null, albums)
                .findViewById(R.id.album_intro_text);
        assertEquals("冬日回忆", title.getText().toString());
    }
}
