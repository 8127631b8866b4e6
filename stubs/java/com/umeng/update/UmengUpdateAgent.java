// Stand-in for the Umeng update SDK. There is no update server: a check always answers
// "no update" (status 1) to the listener set before, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	/** Whether the SDK shows its own dialog; the stand-in shows none. */
	public static void c(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/** Shows the update dialog for an answer with a newer version; there is never one here. */
	public static void a(Context context, UpdateResponse response) {
	}

	/** Starts an update check. */
	public static void c(Context context) {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}
}
