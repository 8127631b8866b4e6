/*
 * Decorates each row view that the wrapped adapter returns: getView() delegates to wrapped, then
 * enableFor() sets the row's expandable part visible or gone from openPosition and installs a
 * click handler on the toggle. The open state lives in openPosition and openItem and is changed
 * only by open() and closeExpand(). Subclasses just say which child views are the toggle and the
 * hidden part. Because list rows are reused, the state is tied to positions, not to views.
 */
package com.talmeria.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter so that each row can open one hidden part of itself: a click on the row's
 * toggle view shows the row's expandable view, a second click hides it again. Only one row is
 * open at a time; opening a row closes the one open before. The ExplandListener hears of each
 * open and close with the row view and its adapter position.
 */
public abstract class AbstractSlideExpandableListAdapter extends WrapperListAdapterImpl {

    public interface ExplandListener {
        void open(View itemView, int position);

        void close(View itemView, int position);
    }

    private ExplandListener expandListener;

    /**
     * Position of the open row, -1 when none is open.
     */
    private int openPosition = -1;

    /**
     * The row view that shows openPosition now; null once that view has been reused for another
     * position (the open row scrolled away).
     */
    private View openItem;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    /**
     * The view in the row that opens and closes it.
     */
    protected abstract View getExpandToggleButton(View parent);

    /**
     * The part of the row that is shown while the row is open.
     */
    protected abstract View getExpandableView(View parent);

    public void setExpandListener(ExplandListener listener) {
        expandListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = wrapped.getView(position, convertView, parent);
        enableFor(itemView, position);
        return itemView;
    }

    private void enableFor(final View itemView, final int position) {
        if (itemView == null) {
            return;
        }
        View toggle = getExpandToggleButton(itemView);
        View target = getExpandableView(itemView);
        // Rows lacking either view are returned as they are, with no toggle behaviour.
        if (toggle == null || target == null) {
            return;
        }
        // A reused row shows the open state of the position it shows now.
        if (position == openPosition) {
            target.setVisibility(View.VISIBLE);
            openItem = itemView;
        } else {
            target.setVisibility(View.GONE);
            // The view that showed the open row now shows another position, so it no longer stands
            // for the open row; closeExpand() will then clear the state without a view to hide.
            if (openItem == itemView) {
                openItem = null;
            }
        }
        // The handler is replaced on every bind, so the captured itemView and position always
        // match what the row shows now.
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openPosition == position) {
                    closeExpand();
                } else {
                    // Closing first hides the row open before, if its view is still current,
                    // before this row opens.
                    closeExpand();
                    open(itemView, position);
                }
            }
        });
    }

    private void open(View itemView, int position) {
        openPosition = position;
        openItem = itemView;
        getExpandableView(itemView).setVisibility(View.VISIBLE);
        if (expandListener != null) {
            expandListener.open(itemView, position);
        }
    }

    /**
     * Closes the open row and tells the listener, when its view still shows it. Returns whether a
     * row was open.
     */
    public boolean closeExpand() {
        if (openPosition < 0) {
            return false;
        }
        int position = openPosition;
        View itemView = openItem;
        openPosition = -1;
        openItem = null;
        // When the open row has scrolled out of view, only the state is cleared and the listener
        // gets no close call; that row will bind closed the next time it is shown.
        if (itemView != null) {
            getExpandableView(itemView).setVisibility(View.GONE);
            if (expandListener != null) {
                expandListener.close(itemView, position);
            }
        }
        return true;
    }
}
