/*
 * Copies the activity's start and end marker positions into their text fields as minutes and
 * seconds whenever either has moved, then posts the activity's mTimerRunnable on its handler again
 * 100 ms later. It shares mStartPos, mEndPos and the two mLastDisplayed fields with the activity.
 * Those remembered values keep an unchanged position from being rewritten on every tick.
 */
package com.talmeria.activity;

import java.text.DecimalFormat;

class TimeTextRefreshRunnable implements Runnable {
	TimeTextRefreshRunnable(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	final TalmeRiaActivity activity;

	public void run() {
		// Refreshes only when the position changed and the field lacks focus, so text being typed
		// isn't overwritten.
		if ((this.activity.mStartPos != this.activity.mLastDisplayedStartPos)
				&& (!this.activity.mStartText.hasFocus())) {
			// Rounds to whole units with DecimalFormat's default HALF_EVEN mode, so 12.5 becomes
			// 12 and 13.5 becomes 14.
			DecimalFormat format = new DecimalFormat("0");
			String rounded = format.format(Double.valueOf(this.activity
					.formatTime(this.activity.mStartPos)));
			int time = Integer.parseInt(rounded);

			this.activity.mStartText.setText(this.activity.formatMinSec(time));

			// Remembering the shown position makes later ticks skip this field until the marker
			// moves again.
			this.activity.mLastDisplayedStartPos = this.activity.mStartPos;
		}
		if ((this.activity.mEndPos != this.activity.mLastDisplayedEndPos)
				&& (!this.activity.mEndText.hasFocus())) {
			DecimalFormat format = new DecimalFormat("0");
			String rounded = format.format(Double.valueOf(this.activity
					.formatTime(this.activity.mEndPos)));
			int time = Integer.parseInt(rounded);

			this.activity.mEndText.setText(this.activity.formatMinSec(time));

			this.activity.mLastDisplayedEndPos = this.activity.mEndPos;
		}
		// Reposts mTimerRunnable every 100 ms, so polling continues.
		this.activity.mHandler.postDelayed(
				this.activity.mTimerRunnable, 100L);
	}

}
