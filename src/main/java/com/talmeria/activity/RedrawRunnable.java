/*
 * Wraps the activity's updateDisplay in a Runnable, so a redraw can be queued instead of run at
 * once.
 */
package com.talmeria.activity;

class RedrawRunnable implements Runnable {
	final TalmeRiaActivity activity;

	RedrawRunnable(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Deferred redraw that runs updateDisplay when mHandler delivers it.
	 */
	public void run() {
		this.activity.updateDisplay();
	}
}
