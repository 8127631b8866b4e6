/*
 * Two helpers on the app's own package: its version code, and its market page opened through an
 * intent.
 */
package com.talmeria.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * @ClassName: CtxUtil
 * @Description: 应用信息与应用市场
 */
public class CtxUtil {

	/** The app's versionCode, 0 if the package is not found. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Opens the app's page in the market (给个好评); nothing happens where no market is installed. */
	public static void startMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// NEW_TASK lets a context that is not an activity start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app handles the market: link; the failure is only logged.
			e.printStackTrace();
		}
	}
}
