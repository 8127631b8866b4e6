package com.talmeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.telvivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeDialogActivityTest {

    @Test
    public void countsDownFromFiveThenFinishesWithResultOne() throws Exception {
        TimeDialogActivity activity = Robolectric.buildActivity(TimeDialogActivity.class).setup().get();
        TextView time = activity.findViewById(R.id.time_textview);
        long deadline = SystemClock.uptimeMillis() + 8000;
        boolean sawFour = false;
        while (!activity.isFinishing() && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            sawFour |= "4".equals(time.getText().toString());
        }
        assertTrue(sawFour);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
