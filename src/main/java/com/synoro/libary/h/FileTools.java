/*
 * Stateless file helpers: one copies with java.nio, the other splits a path string.
 */
package com.synoro.libary.h;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File utilities.
 */
public class FileTools {

    /**
     * Copies src to dst (making dst's directories); false when it fails.
     */
    public static boolean copy(File src, File dst) {
        try {
            // The absolute form gives a parent even for a bare name such as "a.txt".
            File dir = dst.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            // An existing dst is overwritten.
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The file name of a path: what follows its last '/'.
     */
    public static String getFileName(String path) {
        // With no '/', lastIndexOf gives -1 and the whole path is returned. A path ending in '/'
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
