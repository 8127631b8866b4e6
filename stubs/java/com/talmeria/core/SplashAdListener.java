// Stand-in for the ad service's listener of a splash or full-screen ad. Exactly one of
// onSplashLoadFailed and onSplashDismiss ends each ad.
package com.talmeria.core;

public interface SplashAdListener {
	void onSplashPresent();

	void onSplashLoadFailed();

	void onSplashDismiss();
}
