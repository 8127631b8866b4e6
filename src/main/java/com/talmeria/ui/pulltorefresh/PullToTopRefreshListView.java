/*
 * Decides from the list's first child whether a downward pull should refresh.
 */
package com.talmeria.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talmeria.ui.LoadMoreListView;

/**
 * Pull-to-refresh over a LoadMoreListView: a pull refreshes when the list shows its first row at
 * the top (or is empty).
 */
public class PullToTopRefreshListView extends PullToRefreshBase<LoadMoreListView> {

    public PullToTopRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LoadMoreListView createRefreshableView(Context context, AttributeSet attrs) {
        // No attrs: the list would take this view's id and padding too.
        return new LoadMoreListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        LoadMoreListView list = getRefreshableView();
        View first = list.getChildAt(0);
        // No child means the list is empty or not yet laid out, so a pull is allowed.
        if (first == null) {
            return true;
        }
        // Only when the first row is fully visible: a first row whose top sits at -10 after a
        // small scroll returns false.
        return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }
}
