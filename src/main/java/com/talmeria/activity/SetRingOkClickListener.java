/*
 * Confirm button handler for the set-ring dialog. It reads the activity's ringTypeChoice, applies
 * the saved file as the chosen sound through SetRingUtil, and closes the dialog.
 */
package com.talmeria.activity;

import android.app.Dialog;
import android.view.View;

import com.talmeria.util.SetRingUtil;

class SetRingOkClickListener implements View.OnClickListener {

	private final TalmeRiaActivity activity;
	/**
	 * Path of the saved file, passed unchanged to whichever SetRingUtil call runs.
	 */
	final String ringpath;
	/**
	 * Duration passed alongside the path to SetRingUtil.
	 */
	final long duration;
	final Dialog dialog;

	SetRingOkClickListener(TalmeRiaActivity activity, String ringpath,
			long duration, Dialog dialog) {
		this.activity = activity;
		this.ringpath = ringpath;
		this.duration = duration;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// Positions 0 and -1 set the ringtone, 1 the notification and 2 the alarm. Other values
		// set nothing, yet the dialog still closes.
		if (activity.ringTypeChoice != 0 && activity.ringTypeChoice != -1) {
			if (activity.ringTypeChoice == 1) {
				SetRingUtil.setMyNotification(activity.context,
						ringpath, duration);
			} else if (activity.ringTypeChoice == 2) {
				SetRingUtil.setMyAlarm(activity.context, ringpath,
						duration);
			}
		} else {
			SetRingUtil.setMyRingtone(activity.context, ringpath,
					duration);
		}
		// The dialog closes whichever type was chosen.
		dialog.dismiss();
	}

}
