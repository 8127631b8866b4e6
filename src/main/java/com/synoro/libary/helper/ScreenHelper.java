/*
 * Reads pixel sizes from the context's display metrics on each call, so the values follow
 * rotation.
 */
package com.synoro.libary.helper;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class ScreenHelper {

    /**
     * Holds no state; one shared instance serves everyone.
     */
    private static final ScreenHelper INSTANCE = new ScreenHelper();

    public static ScreenHelper getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
