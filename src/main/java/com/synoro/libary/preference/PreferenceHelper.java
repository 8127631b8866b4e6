/*
 * Exposes one shared instance, created when the class loads; getInstance always returns that same
 * object.
 */
package com.synoro.libary.preference;

/**
 * The preferences of helper.PreferenceHelper (the same store) under this package's name.
 */
public class PreferenceHelper extends com.synoro.libary.helper.PreferenceHelper {

    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }
}
