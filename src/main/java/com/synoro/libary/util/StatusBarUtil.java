/*
 * apply needs isSupported() to be true, since setStatusBarColor exists only from API level 21.
 */
package com.synoro.libary.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status bar with the activity theme's colorPrimaryDark (Android 5.0 and later).
 */
public class StatusBarUtil {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void apply(Activity activity, Window window) {
        TypedArray styled = activity.obtainStyledAttributes(new int[] {android.R.attr.colorPrimaryDark});
        // Black when the theme defines no colorPrimaryDark.
        int color = styled.getColor(0, Color.BLACK);
        styled.recycle();
        // A translucent status bar ignores the set color, and the color is drawn only while the
        // window draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
