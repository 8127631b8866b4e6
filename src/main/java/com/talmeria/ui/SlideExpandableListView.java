/*
 * Wraps whatever adapter it is given so its rows can open and close, and keeps the expand listener
 * in its own field so the listener reaches the wrapper whether it is set before or after the
 * adapter.
 */
package com.talmeria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open and close (see AbstractSlideExpandableListAdapter): setAdapter wraps
 * the given adapter in a SlideExpandableListAdapter.
 */
public class SlideExpandableListView extends ListView {

    private SlideExpandableListAdapter expandAdapter;

    private AbstractSlideExpandableListAdapter.ExplandListener expandListener;

    public SlideExpandableListView(Context context) {
        super(context);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each call makes a new wrapper, so getAdapter returns the wrapper, not the adapter passed
        // in.
        expandAdapter = new SlideExpandableListAdapter(adapter);
        // Passes on a listener set before any adapter; null when none was set.
        expandAdapter.setExpandListener(expandListener);
        super.setAdapter(expandAdapter);
    }

    /**
     * May come before or after setAdapter.
     */
    public void setExpandListener(AbstractSlideExpandableListAdapter.ExplandListener listener) {
        expandListener = listener;
        if (expandAdapter != null) {
            expandAdapter.setExpandListener(listener);
        }
    }

    /**
     * Closes the open row, if any; returns whether one was open.
     */
    public boolean closeExpand() {
        // False when no adapter has been set yet.
        return expandAdapter != null && expandAdapter.closeExpand();
    }
}
