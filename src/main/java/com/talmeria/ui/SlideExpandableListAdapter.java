/*
 * Supplies the two views per row that the base adapter uses to open and close rows, looking each
 * one up by id inside the row view it is given.
 */
package com.talmeria.ui;

import android.view.View;
import android.widget.ListAdapter;

import com.telvivio.R;

/**
 * The rows' toggle view has the id expandable_toggle_button, the part it opens the id expandable.
 */
public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {

    public SlideExpandableListAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    @Override
    protected View getExpandToggleButton(View parent) {
        // findViewById returns null when the row has no view with this id.
        return parent.findViewById(R.id.expandable_toggle_button);
    }

    @Override
    protected View getExpandableView(View parent) {
        return parent.findViewById(R.id.expandable);
    }

    /**
     * The row's clickable content view, the one that opens and closes the row.
     */
    public View getItemView(View parent) {
        return getExpandToggleButton(parent);
    }
}
