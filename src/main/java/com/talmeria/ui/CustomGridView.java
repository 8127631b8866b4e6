/*
 * GridView whose height measurement switches, through setScroll, between the parent's spec and an
 * unbounded one.
 */
package com.talmeria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {
    // 是否可滚动
    private boolean scroll;

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When scroll is true the grid gets a huge AT_MOST height and lays out all rows; the shift
        // keeps the size within the 30 bits MeasureSpec allows.
        super.onMeasure(widthMeasureSpec, scroll ? MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST)
                : heightMeasureSpec);
    }
}
