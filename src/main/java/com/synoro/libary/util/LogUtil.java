/*
 * Logs an exception at error level with its stack trace under one fixed tag.
 */
package com.synoro.libary.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "synoro";

    public static void printError(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
