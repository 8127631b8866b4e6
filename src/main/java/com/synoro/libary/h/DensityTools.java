/*
 * Converts dp to pixels with the density of the context's display.
 */
package com.synoro.libary.h;

import android.content.Context;

/**
 * Density utilities.
 */
public class DensityTools {

    /**
     * dp to px, rounded.
     */
    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 1.3 dp at density 2 gives 2.6 + 0.5, which truncates to 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
