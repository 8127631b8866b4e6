/*
 * Drives PullToTopRefreshListView with synthetic touch events over a three-item list laid out at
 * 480x800. A pull is a down, a move just past the touch slop, a move to the full distance and an
 * up. The slop and header height read in setUp decide how far a pull must go. The listener counts
 * refreshes, and the list's top offset shows whether the header is held open.
 */
package com.talmeria.ui.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;

import com.talmeria.ui.LoadMoreListView;
import com.telvivio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToTopRefreshListViewTest {

    private PullToTopRefreshListView view;
    private int refreshes;
    /**
     * Pixels a finger must move before the platform counts the motion as a drag.
     */
    private int slop;
    /**
     * Height of the pull header in pixels, from the app's dimension resource.
     */
    private int header;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullToTopRefreshListView(activity, null);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LoadMoreListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<LoadMoreListView> refreshView) {
                refreshes++;
            }
        });
        view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
        activity.setContentView(view);
        // Laid out once here so the first touches hit a view that has a size.
        layout();
        slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        header = activity.getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
    }

    private void layout() {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A finger put down on the list and moved down by distance, then lifted. */
    private void pull(int distance) {
        long t = SystemClock.uptimeMillis();
        send(t, MotionEvent.ACTION_DOWN, 100);
        // The first move goes one pixel past the slop so the gesture counts as a drag before the
        // full distance arrives.
        send(t, MotionEvent.ACTION_MOVE, 100 + slop + 1);
        send(t, MotionEvent.ACTION_MOVE, 100 + distance);
        send(t, MotionEvent.ACTION_UP, 100 + distance);
        // Laying out again lets the list's top show the header state the up left behind.
        layout();
    }

    private void send(long downTime, int action, float y) {
        // Every event shares one downTime so the view sees a single gesture, and x stays at 50.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullPastTheHeaderRefreshesOnceUntilRefreshCompletes() {
        // The other test shows that slop + header does not refresh, so the finger must travel more
        // than one header height. Twice the header plus 20 clears that: with a slop of 16 and a
        // header of 60 it is 156 pixels.
        int enough = slop + 2 * header + 20;
        pull(enough);
        assertEquals(1, refreshes);
        // while it refreshes the header stays open and a new pull starts nothing
        assertEquals(header, view.getRefreshableView().getTop());
        pull(enough);
        assertEquals(1, refreshes);

        view.onRefreshComplete();
        // Layout after completion so the top is recomputed with the header closed.
        layout();
        assertEquals(0, view.getRefreshableView().getTop());
        pull(enough);
        assertEquals(2, refreshes);
    }

    @Test
    public void shortPullOrDisabledPullDoesNotRefresh() {
        // One header height past the slop falls short: there is no refresh and the header closes
        // again.
        pull(slop + header);
        assertEquals(0, refreshes);
        assertEquals(0, view.getRefreshableView().getTop());

        // Once disabled, even the distance that refreshes in the other test starts nothing.
        view.setPullToRefreshEnabled(false);
        pull(slop + 2 * header + 20);
        assertEquals(0, refreshes);
    }
}
