package com.synoro.libary.util;

import android.content.Context;

import com.synoro.libary.h.r;

/**
 * The density utilities h.r under plain names.
 */
public class DensityUtil {

    public static int dipToPx(Context context, float dp) {
        return r.a(context, dp);
    }
}
