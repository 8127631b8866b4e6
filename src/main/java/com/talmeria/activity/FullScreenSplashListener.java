/*
 * Closes the given FullScreenActivity once the splash ad is dismissed or fails to load; the
 * present callback does nothing.
 */
package com.talmeria.activity;

import com.talmeria.core.SplashAdListener;

class FullScreenSplashListener implements SplashAdListener {

	final FullScreenActivity activity;

	FullScreenSplashListener(FullScreenActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onSplashPresent() {
	}

	@Override
	public void onSplashDismiss() {
		activity.finish();
	}

	@Override
	public void onSplashLoadFailed() {
		activity.finish();
	}
	
}
