/*
 * Adds nothing to FullScreenSplashListener; its constructor hands the FullScreenActivity on.
 */
package com.talmeria.activity;

/**
 * Listener of the full-screen ad shown by {@link FullScreenActivity}: the screen closes when the
 * ad is dismissed or fails to load.
 */
class FullScreenAdCallback extends FullScreenSplashListener {

	FullScreenAdCallback(FullScreenActivity activity) {
		super(activity);
	}
}
