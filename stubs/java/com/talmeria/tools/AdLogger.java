// Stand-in for the ad service's logger: writes to the Android log.
package com.talmeria.tools;

import android.util.Log;

public class AdLogger {

	public static void log(String message) {
		Log.d("AdService", message);
	}
}
