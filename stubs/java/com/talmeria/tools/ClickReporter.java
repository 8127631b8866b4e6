// Stand-in for the ad service's click reporter. There is no ad server: a click is only logged.
package com.talmeria.tools;

import android.content.Context;

public class ClickReporter {

	public static void reportClick(Context context, String url) {
		AdLogger.log("ad click: " + url);
	}
}
