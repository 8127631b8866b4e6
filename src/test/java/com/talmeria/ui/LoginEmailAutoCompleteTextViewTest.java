/*
 * Exercises LoginEmailAutoCompleteTextView in a bare Activity: the mail completion of a typed
 * name, and the clear button shown as the right compound drawable. Each view is built from an
 * attribute set so setClearButtonEnabled can be turned on or off per case. The view is then
 * attached and focused, because the button shows on a focused field that is not empty.
 */
package com.talmeria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginEmailAutoCompleteTextViewTest {

    private LoginEmailAutoCompleteTextView attach(String clearEnabled) {
        // The value is given as the string "true" or "false", as a layout would pass it.
        return attach(Robolectric.buildAttributeSet().addAttribute(com.telvivio.R.attr.setClearButtonEnabled, clearEnabled));
    }

    private LoginEmailAutoCompleteTextView attach(AttributeSetBuilder attributes) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginEmailAutoCompleteTextView view = new LoginEmailAutoCompleteTextView(activity, attributes.build());
        activity.setContentView(view);
        // Focus is needed for the clear button to appear once text is set.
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
        // Row 1 is the second suggestion, built by the adapter without a parent.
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
        // Idling runs any posted work, so a button that appeared late would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 of getCompoundDrawables is the right-hand drawable. With the attribute false it
        // stays null even on a focused field with text.
        assertNull(view.getCompoundDrawables()[2]);

        // turned off while it shows, it goes
        view = attach("true");
        view.setText("tom");
        // No idle is needed: with the attribute true the button appears as soon as text is set.
        assertTrue(view.getCompoundDrawables()[2] != null);
        view.setClearButtonEnabled(false);
        // Turning the option off removes a button that is already shown.
        assertNull(view.getCompoundDrawables()[2]);

        // with the button off, the layout's own right picture stays a picture: a touch on it goes to the field
        view = attach(Robolectric.buildAttributeSet().addAttribute(com.telvivio.R.attr.setClearButtonEnabled, "false")
                .addAttribute(android.R.attr.drawableRight, "@drawable/search_delete"));
        view.setText("tom");
        // x = width - 1 lands on the right drawable, where a tap on a clear button would go.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() - 1, 1, 0);
        view.dispatchTouchEvent(touch);
        touch.recycle();
        // The text survives and the drawable stays, so with the option off the layout's drawable
        // does not act as a clear button.
        assertEquals("tom", view.getText().toString());
        assertTrue(view.getCompoundDrawables()[2] != null);
    }
}
