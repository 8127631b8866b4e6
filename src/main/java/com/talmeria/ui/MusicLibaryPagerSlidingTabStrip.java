/*
 * Builds a row of equal-width TextView tabs from a ViewPager's adapter and draws an underline plus
 * a moving indicator under them. setViewPager() installs the pager's page listener and calls
 * addTabs(). The listener's scroll callbacks feed currentPosition and currentOffset to onDraw, and
 * its selection callback recolours the tabs and records the page in the static POSITIONS map. Call
 * setViewPager() after the adapter is set and before setPositionTag(), since both read the pager's
 * adapter.
 */
package com.talmeria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivio.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One tab per page of a ViewPager, titled with the adapter's page titles. A click on a tab shows
 * its page; the indicator under the tabs follows the pager as it scrolls, and the selected tab's
 * title takes the selected colour. Under a position tag the selected page is kept for the
 * process: a strip given the same tag later opens on that page.
 */
public class MusicLibaryPagerSlidingTabStrip extends LinearLayout {

    /**
     * Static, so every strip of this class and its subclasses shares it for the life of the
     * process.
     */
    private static final Map<String, Integer> POSITIONS = new HashMap<String, Integer>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int textColor;
    private final int selectedTextColor;
    private final int underlineColor;
    private int indicatorColor;

    private ViewPager pager;
    private String positionTag;
    private int currentPosition = 0;
    private float currentOffset = 0f;

    public MusicLibaryPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this flag is cleared, and onDraw is what paints the
        // underline and the indicator.
        setWillNotDraw(false);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);
        underlineHeight = getResources().getDimensionPixelSize(R.dimen.tab_underline_height);
        textColor = getResources().getColor(R.color.tab_text);
        selectedTextColor = getResources().getColor(R.color.tab_text_selected);
        underlineColor = getResources().getColor(R.color.tab_underline);
        indicatorColor = getResources().getColor(R.color.tab_indicator);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager keeps a single listener of this kind, so this replaces any listener set on it
        // before.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the scroll, and positionOffset is how far (0
                // to 1) the pager has moved towards the next page.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                if (positionTag != null) {
                    POSITIONS.put(positionTag, position);
                }
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        addTabs();
    }

    private void addTabs() {
        // Old tabs are removed so that every child is a tab TextView, which updateTabColors()
        // relies on when it casts.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter yet, no tabs are made and onDraw draws only the underline.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the strip evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        updateTabColors(currentPosition);
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? selectedTextColor : textColor);
        }
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /**
     * Names the slot the selected page is kept under, and opens the page kept there, if any.
     */
    public void setPositionTag(String tag) {
        positionTag = tag;
        Integer saved = POSITIONS.get(tag);
        // The saved index is checked against the adapter size, since the pages may have changed
        // since it was stored; without a pager the tag is only remembered.
        if (saved != null && pager != null && pager.getAdapter() != null
                && saved < pager.getAdapter().getCount()) {
            pager.setCurrentItem(saved, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);

        View tab = getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0f) {
            // Example: tab 0 spans 0-100, tab 1 spans 100-200, and an offset of 0.25 makes the
            // indicator span 25-125.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }
}
