/*
 * Static helpers shared by the browsing tests. They idle the main looper, find the fragment on top
 * of a container, scroll a list to a row, send a pull-down gesture and sign in on the login page.
 * They also find and await the worker threads of a page and read numbers from the server's JSON.
 * Several end by idling the main looper, so posted work has run before the caller asserts.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.telvivio.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.function.IntSupplier;

/** What the online-browsing tests do as a user: scroll to a row, pull a list, log in; and a look at the server. */
final class BrowseSupport {
    private BrowseSupport() {}

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page on top of a container of the main screen. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(MainActivity main, int container) {
        // Idling first lets pending transactions and posted work run, so the container holds the
        // page that was just opened.
        idle();
        return (T) main.getSupportFragmentManager().findFragmentById(container);
    }

    /** The list scrolled to the row of adapter position (headers counted), and that row's view. */
    /**
     * Loads page 2 of a list refreshed to page 1 with the server stopped: the page is given back,
     * and the next load, with the server back, asks for it again and reaches the list's end.
     */
    static void failedPageAskedAgain(LoadMoreListView list, IntSupplier page) throws Exception {
        // The page supplier reads the list's page counter: the load raises it from 2 to 3 at once,
        // and the failed request must set it back to 2.
        AppTestSupport.stopServer();
        list.onLoadMore();
        assertEquals(3, page.getAsInt());
        waitUntil("the failed page given back", () -> page.getAsInt() == 2);
        AppTestSupport.startServer();
        // With the server back, page 3 is asked for again. A tag of "false" is what the test waits
        // for as the end of the list, and the counter then stays at 3.
        list.onLoadMore();
        waitUntil("the end of the list again", () -> "false".equals(list.getTag()));
        assertEquals(3, page.getAsInt());
    }

    static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        // Children are indexed from the first visible row, so position 7 with row 5 at the top
        // gives getChildAt(2). If the row is still off screen, getChildAt returns null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger pulls the list down from its top far enough to refresh. */
    static void pull(PullToTopRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t and x 50: down at 10, moves to 40 and 400, up at 400,
        // which is a 390-pixel drag.
        float[] ys = { 10, 40, 400, 400 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch, which returns it to the platform's
            // pool.
            event.recycle();
        }
    }

    /** The running threads inside a loop (a run method) of the page class's inner classes. */
    static java.util.Set<Thread> loops(Class<?> page) {
        java.util.Set<Thread> found = new java.util.HashSet<>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // Inner and anonymous classes are named after the page class plus "$". A thread
                // with several matching frames is added only once, since found is a set.
                if (frame.getClassName().startsWith(page.getName() + "$") && frame.getMethodName().equals("run")) {
                    found.add(thread.getKey());
                }
            }
        }
        return found;
    }

    /** Waits for the threads to end. */
    static void ended(String what, java.util.Set<Thread> threads) throws InterruptedException {
        waitUntil(what, () -> threads.stream().noneMatch(Thread::isAlive));
    }

    /** On the login page a like has opened: signs in as talmeria, then goes back. */
    static void logInAndGoBack(final MainActivity main) throws InterruptedException {
        View page = ((Fragment) shown(main, R.id.main_root)).getView();
        TextView name = (TextView) page.findViewById(R.id.user_name_et);
        TextView password = (TextView) page.findViewById(R.id.user_pwd_et);
        // Each field gets focus before its text is set, as it would when a user types.
        name.requestFocus();
        name.setText("talmeria");
        password.requestFocus();
        password.setText("123456");
        page.findViewById(R.id.login_btn).performClick();
        waitUntil("the login", () -> main.getmApplication().getUser_2() != null);
        // Back leaves the login page for the page that opened it, and idling lets that transition
        // finish.
        main.onBackPressed();
        idle();
    }

    /** The server's answer (its resp) to a GET of url, sent with the session token when not null. */
    static JSONObject get(String url, String token) {
        try {
            java.net.URLConnection connection = new URL(url).openConnection();
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (InputStream in = connection.getInputStream()) {
                // The body is read whole and decoded as UTF-8, and only its resp object is
                // returned.
                return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("resp");
            }
        } catch (Exception e) {
            // Any failure, including a refused connection or a missing resp, becomes an
            // AssertionError naming the url, so it fails the calling test.
            throw new AssertionError(url, e);
        }
    }

    /** The number at the end of path (names of objects, indexes of arrays) in the answer to a GET of url. */
    static int number(String url, String... path) {
        try {
            Object o = get(url, null);
            for (String step : path) {
                // Steps into arrays are parsed as indexes, so number(url, "list", "0", "id")
                // returns resp.list[0].id. The path starts at resp, not at the whole answer.
                o = o instanceof JSONArray ? ((JSONArray) o).get(Integer.parseInt(step)) : ((JSONObject) o).get(step);
            }
            return (Integer) o;
        } catch (org.json.JSONException e) {
            throw new AssertionError(url, e);
        }
    }
}
