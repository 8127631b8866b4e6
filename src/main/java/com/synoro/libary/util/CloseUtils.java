package com.synoro.libary.util;

import com.synoro.libary.h.c;

import java.io.Closeable;

/**
 * The closing utilities h.c under plain names.
 */
public class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        c.c(closeable);
    }
}
