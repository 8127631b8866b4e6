/*
 * Passes dipToPx straight through to DensityTools.dipToPx with the same context and value.
 */
package com.synoro.libary.util;

import android.content.Context;

import com.synoro.libary.h.DensityTools;

/**
 * The density utilities h.DensityTools under plain names.
 */
public class DensityUtil {

    public static int dipToPx(Context context, float dp) {
        return DensityTools.dipToPx(context, dp);
    }
}
