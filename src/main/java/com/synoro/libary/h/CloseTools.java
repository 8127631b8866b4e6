/*
 * Lets cleanup code close a resource without a null check or a try block.
 */
package com.synoro.libary.h;

import java.io.Closeable;

/**
 * Closing utilities.
 */
public class CloseTools {

    /**
     * Closes a cursor, stream or the like, if not null, ignoring failures.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
