package com.synoro.libary.h;

import java.io.Closeable;

/**
 * Closing utilities.
 */
public class c {

    /**
     * Closes a cursor, stream or the like, if not null, ignoring failures.
     */
    public static void c(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
