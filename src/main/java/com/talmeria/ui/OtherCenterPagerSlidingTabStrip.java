/*
 * Adds only the layout constructor; all behaviour, including the saved-page map shared with its
 * parent class, comes from MusicLibaryPagerSlidingTabStrip.
 */
package com.talmeria.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of another user's centre; it works as MusicLibaryPagerSlidingTabStrip.
 */
public class OtherCenterPagerSlidingTabStrip extends MusicLibaryPagerSlidingTabStrip {

    public OtherCenterPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
