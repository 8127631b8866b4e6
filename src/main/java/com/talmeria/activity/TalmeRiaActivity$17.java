package com.talmeria.activity;

import android.content.DialogInterface;

class TalmeRiaActivity$17 implements DialogInterface.OnClickListener {
	final TalmeRiaActivity activity;

	TalmeRiaActivity$17(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closes the activity whichever button index is reported.
	 */
	public void onClick(DialogInterface dialog, int whichButton) {
		this.activity.finish();
	}
}
