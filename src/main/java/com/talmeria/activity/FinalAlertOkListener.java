/*
 * Dialog button listener that finishes the TalmeRiaActivity it holds.
 */
package com.talmeria.activity;

import android.content.DialogInterface;

class FinalAlertOkListener implements DialogInterface.OnClickListener {
	final TalmeRiaActivity activity;

	FinalAlertOkListener(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closes the activity whichever button index is reported.
	 */
	public void onClick(DialogInterface dialog, int whichButton) {
		this.activity.finish();
	}
}
