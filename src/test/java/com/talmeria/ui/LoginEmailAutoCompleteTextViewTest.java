package com.talmeria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginEmailAutoCompleteTextViewTest {

    private LoginEmailAutoCompleteTextView attach(String clearEnabled) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginEmailAutoCompleteTextView view = new LoginEmailAutoCompleteTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(com.telvivio.R.attr.setClearButtonEnabled, clearEnabled).build());
        activity.setContentView(view);
        view.requestFocus();
        return view;
    }

    @Test
    public void typedNameIsCompletedWithTheMailDomainsOfTheArray() throws Exception {
        LoginEmailAutoCompleteTextView view = attach("true");
        view.setText("tom");
        // the adapter filters on a worker thread and reports back on the main thread
        for (int i = 0; i < 100 && view.getAdapter().getCount() != 6; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6, view.getAdapter().getCount());
        TextView row = (TextView) view.getAdapter().getView(1, null, null);
        assertEquals("tom@163.com", row.getText().toString());

        // what picking that row does
        view.replaceText((CharSequence) view.getAdapter().getItem(1));
        assertEquals("tom@163.com", view.getText().toString());
        // focused and not empty: the clear button shows
        assertTrue(view.getCompoundDrawables()[2] != null);
    }

    @Test
    public void clearButtonStaysHiddenWhenTheAttributeTurnsItOff() {
        LoginEmailAutoCompleteTextView view = attach("false");
        view.setText("tom");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getCompoundDrawables()[2]);
    }
}
