/*
 * One eagerly created shared instance of the library's PreferenceHelper; setStringToPrefs() just
 * passes the key and value on to the inherited putString().
 */
package com.talmeria.manager;

import android.content.Context;

import com.synoro.libary.helper.PreferenceHelper;

/**
 * The app's preferences (the store of the library's PreferenceHelper) under the app's own name.
 */
public class PrefManager extends PreferenceHelper {

    private static final PrefManager INSTANCE = new PrefManager();

    public static PrefManager getInstance() {
        return INSTANCE;
    }

    public void setStringToPrefs(Context context, String key, String value) {
        putString(context, key, value);
    }
}
