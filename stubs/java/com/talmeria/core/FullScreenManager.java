// Stand-in for the ad service's splash ad manager. There is no ad server: a splash ad always
// answers "no ad" (onSplashLoadFailed, posted on the main thread, the only callback), and the
// preload loads nothing.
package com.talmeria.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FullScreenManager {

	/**
	 * Loads a splash ad over host, above a bottom band of bottomHeight pixels, waiting at most
	 * timeoutMs. When finishHost is true the host activity is finished after the callback.
	 */
	public static void loadAdSplashStyle(final Activity host, int bottomHeight, final SplashAdListener listener,
			long timeoutMs, final boolean finishHost) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSplashLoadFailed();
				if (finishHost) {
					host.finish();
				}
			}
		});
	}

	/** Fetches the ads to show later; there are none. */
	public static void preLoadAdList(Context context) {
	}
}
