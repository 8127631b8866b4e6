/*
 * updateDisplay posts this when the hidden end marker comes back into the visible part of the
 * waveform.
 */
package com.talmeria.activity;

class ShowEndMarkerRunnable implements Runnable {
	final TalmeRiaActivity activity;

	ShowEndMarkerRunnable(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the end marker again at full opacity (alpha 255).
	 */
	public void run() {
		this.activity.mEndVisible = true;
		this.activity.mEndMarker.setAlpha(255);
	}
}
