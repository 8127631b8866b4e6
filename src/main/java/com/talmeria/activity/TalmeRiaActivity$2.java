package com.talmeria.activity;

class TalmeRiaActivity$2 implements Runnable {
	final TalmeRiaActivity activity;

	TalmeRiaActivity$2(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Deferred redraw that runs updateDisplay when mHandler delivers it.
	 */
	public void run() {
		this.activity.updateDisplay();
	}
}
