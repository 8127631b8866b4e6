/*
 * updateDisplay posts this when the hidden start marker comes back into the visible part of the
 * waveform.
 */
package com.talmeria.activity;

class ShowStartMarkerRunnable implements Runnable {
	final TalmeRiaActivity activity;

	ShowStartMarkerRunnable(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the start marker again at full opacity (alpha 255).
	 */
	public void run() {
		this.activity.mStartVisible = true;
		this.activity.mStartMarker.setAlpha(255);
	}
}
