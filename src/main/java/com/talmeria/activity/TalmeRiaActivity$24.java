package com.talmeria.activity;

import android.app.Dialog;
import android.view.View;

class TalmeRiaActivity$24 implements View.OnClickListener {

	private final TalmeRiaActivity activity;
	final Dialog dialog;

	TalmeRiaActivity$24(TalmeRiaActivity activity, Dialog dialog) {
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
