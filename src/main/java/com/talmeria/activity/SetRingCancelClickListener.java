/*
 * Cancel button handler for the set-ring dialog. It only closes the dialog.
 */
package com.talmeria.activity;

import android.app.Dialog;
import android.view.View;

class SetRingCancelClickListener implements View.OnClickListener {

	private final TalmeRiaActivity activity;
	final Dialog dialog;

	SetRingCancelClickListener(TalmeRiaActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * Closes the dialog and leaves every sound setting unchanged.
	 */
	public void onClick(View v) {
		dialog.dismiss();
	}

}
