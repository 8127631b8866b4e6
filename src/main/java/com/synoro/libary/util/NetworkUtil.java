package com.synoro.libary.util;

import android.content.Context;

import com.synoro.libary.h.l;

/**
 * The network utilities h.l under plain names.
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        return l.d(context);
    }
}
