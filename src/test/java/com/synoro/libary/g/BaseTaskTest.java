/*
 * Checks that BaseAsyncTask calls finish on both outcomes: with the result after a normal run, and
 * with null after a cancel. Each Task blocks in doInBackground on its own latch until the latch is
 * released or the thread is interrupted. finished collects results through String.valueOf, so a
 * null result appears as "null".
 */
package com.synoro.libary.g;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseTaskTest {

    private final List<String> finished = new ArrayList<String>();

    private class Task extends BaseAsyncTask<Void, Void, String> {
        /**
         * Holds doInBackground until the test counts it down or cancel(true) interrupts the
         * worker.
         */
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        protected String doInBackground(Void... params) {
            try {
                release.await();
            } catch (InterruptedException e) {
                // Reached only through cancel(true); the test expects finish to receive null in
                // that case, not this value.
                return "interrupted";
            }
            return "done";
        }

        @Override
        protected void finish(String result) {
            finished.add(String.valueOf(result));
        }
    }

    /**
     * Polls about 5 s, idling the main looper where finish is posted.
     */
    private void waitForFinish(int count) throws InterruptedException {
        for (int i = 0; i < 200 && finished.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The upload tasks dismiss their progress dialog in finish, so it must run on both ends. */
    @Test
    public void finishRunsWithTheResultOrWithNullWhenCancelled() throws Exception {
        Task done = new Task();
        done.execute();
        done.release.countDown();
        waitForFinish(1);
        Task cancelled = new Task();
        cancelled.execute();
        // true interrupts the worker blocked in release.await().
        cancelled.cancel(true);
        waitForFinish(2);
        assertEquals(List.of("done", "null"), finished);
    }
}
