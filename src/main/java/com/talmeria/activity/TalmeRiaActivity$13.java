package com.talmeria.activity;

class TalmeRiaActivity$13 implements Runnable {
	final TalmeRiaActivity activity;

	TalmeRiaActivity$13(TalmeRiaActivity activity) {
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
