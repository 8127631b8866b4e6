/*
 * Every read and write goes through the default SharedPreferences of the given context. apply
 * stores the value in memory at once and writes it to disk in the background.
 */
package com.synoro.libary.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences: one store (the default SharedPreferences), shared by every
 * PreferenceHelper name. Storing a null string removes the key.
 */
public class PreferenceHelper {

    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    /**
     * The constructor is protected, so subclasses can exist, but getInstance always returns this
     * base instance.
     */
    protected PreferenceHelper() {
    }

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void put(Context context, String key, String value) {
        // Same as putString.
        putString(context, key, value);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public int getInt(Context context, String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return prefs(context).getInt(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
