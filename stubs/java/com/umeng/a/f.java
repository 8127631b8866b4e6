// Stand-in for the Umeng analytics SDK (sessions, pages, events, error reports). Nothing is sent:
// every report is a no-op.
package com.umeng.a;

import android.content.Context;

public class f {

	/** Session resume of an activity. */
	public static void b(Context context) {
	}

	/** Session pause of an activity. */
	public static void a(Context context) {
	}

	/** Page start. */
	public static void a(String pageName) {
	}

	/** Page end. */
	public static void b(String pageName) {
	}

	/** Custom event. */
	public static void b(Context context, String eventId) {
	}

	/** Error report. */
	public static void a(Context context, String message) {
	}
}
