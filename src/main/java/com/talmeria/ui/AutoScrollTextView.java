/*
 * Sets itself up in the constructor as a single-line marquee that repeats without end.
 */
package com.talmeria.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls sideways without end when it is wider than the view, with or
 * without focus.
 */
public class AutoScrollTextView extends TextView {

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // A TextView runs its marquee while selected, so selecting it here scrolls the text
        // without focus.
        setSelected(true);
    }
}
