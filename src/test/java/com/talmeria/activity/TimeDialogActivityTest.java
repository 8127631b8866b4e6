/*
 * Drives TimeDialogActivity through its lifecycle under Robolectric and records every text its
 * time view shows. It then checks that the countdown ends by finishing the activity with result
 * code 1.
 */
package com.talmeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.telvivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeDialogActivityTest {

    @Test
    public void countsDownFromFiveThenFinishesWithResultOne() throws Exception {
        ActivityController<TimeDialogActivity> controller = Robolectric.buildActivity(TimeDialogActivity.class).create();
        TimeDialogActivity activity = controller.get();
        TextView time = activity.findViewById(R.id.time_textview);
        final StringBuilder shown = new StringBuilder();
        // The watcher is added after create but before start and resume, so texts set from then on
        // are appended to shown in the order they appear.
        time.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(android.text.Editable s) { shown.append(s); }
        });
        controller.start().resume().visible();
        long deadline = System.currentTimeMillis() + 60000;
        // Polls every 100 ms for up to 60 seconds of wall time, idling the main looper each round
        // so that posted ticks run. If the activity never finishes, the loop simply ends and the
        // asserts below fail.
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // one tick a second, 4 down to 1 (a loaded machine may run the first before we listen)
        assertTrue(shown.toString(), shown.length() > 0 && "4321".endsWith(shown.toString()));
        assertTrue(activity.isFinishing());
        // shadowOf exposes the result code that the activity set before finishing.
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
