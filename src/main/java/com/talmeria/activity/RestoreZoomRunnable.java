/*
 * Queued step that brings back a saved waveform zoom. It focuses the start marker, sets the zoom,
 * recomputes heights with the screen density and redraws.
 */
package com.talmeria.activity;

/**
 * The zoom level is applied before heights are recomputed and the display redrawn, so both use it.
 */
class RestoreZoomRunnable implements Runnable {
	final TalmeRiaActivity activity;
	/**
	 * Zoom level captured when the runnable is made, and applied unchanged whenever it runs.
	 */
	final int saveZoomLevel;

	RestoreZoomRunnable(TalmeRiaActivity activity, int saveZoomLevel) {
		this.activity = activity;
		this.saveZoomLevel = saveZoomLevel;
	}

	public void run() {
		this.activity.mStartMarker.requestFocus();
		this.activity.markerFocus(this.activity.mStartMarker);

		this.activity.mWaveformView.setZoomLevel(this.saveZoomLevel);
		this.activity.mWaveformView
				.recomputeHeights(this.activity.mDensity);

		this.activity.updateDisplay();
	}
}
