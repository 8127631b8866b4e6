/*
 * LocalImageLoader.setCacheConfig reads both values once, so later setter calls do not reach a
 * loader that is already configured.
 */
package com.synoro.libary.image;

import java.io.File;

/**
 * Cache settings of the image loaders: the directory downloads are written to before they reach
 * their cache file (null: beside the cache file) and the share of the heap the memory cache uses.
 */
public class CacheConfig {

    private final File dir;
    private float memoryPercent = 0.1f;

    public CacheConfig(File dir) {
        this.dir = dir;
    }

    public void setMemoryPercent(float memoryPercent) {
        this.memoryPercent = memoryPercent;
    }

    File getDir() {
        return dir;
    }

    int getMemoryBytes() {
        // For example, a 256 MB heap limit at the default 0.1 gives 26843545 bytes; the cap keeps
        // very large products within int range.
        return (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() * memoryPercent);
    }
}
