/*
 * Static lookups on Settings.Secure and the PackageManager for the app's own package. Lookup
 * failures never reach callers: the versions fall back to "" and 0, the channel to "".
 */
package com.synoro.libary.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Facts about the device and the installed app.
 */
public class AppInfoUtil {

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The market channel: the manifest's UMENG_CHANNEL meta-data, "" without one.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // metaData is null when the manifest declares no meta-data at all.
            Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
            // toString covers values the manifest parser stores as numbers, such as an all-digit
            // channel, which the Bundle holds as an Integer rather than a String.
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 suffice for versionName and versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The null becomes "" in getVersionName and 0 in getVersionCode.
            return null;
        }
    }
}
