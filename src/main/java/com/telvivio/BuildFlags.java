/*
 * A constant false DEBUG lets if (DEBUG) blocks compile as dead code.
 */
package com.telvivio;

public final class BuildFlags {
    public static final boolean DEBUG = false;
}
