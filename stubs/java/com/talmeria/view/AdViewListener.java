// Stand-in for the ad service's listener of an interstitial ad view.
package com.talmeria.view;

public interface AdViewListener {
	void onAdClosed();
}
