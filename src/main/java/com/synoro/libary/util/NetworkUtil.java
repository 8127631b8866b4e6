/*
 * Passes isConnected straight through to NetworkTools.isConnected for the given context.
 */
package com.synoro.libary.util;

import android.content.Context;

import com.synoro.libary.h.NetworkTools;

/**
 * The network utilities h.NetworkTools under plain names.
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        return NetworkTools.isConnected(context);
    }
}
