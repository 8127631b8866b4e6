/*
 * Passes closeQuietly straight through to CloseTools.closeQuietly with the same argument.
 */
package com.synoro.libary.util;

import com.synoro.libary.h.CloseTools;

import java.io.Closeable;

/**
 * The closing utilities h.CloseTools under plain names.
 */
public class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        CloseTools.closeQuietly(closeable);
    }
}
