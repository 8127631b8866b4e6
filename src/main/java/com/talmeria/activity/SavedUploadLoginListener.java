/*
 * Share callback for the login dialog. When the dialog calls share, it starts a
 * SavedUploadAfterLoginTask for the saved file.
 */
package com.talmeria.activity;

import android.content.Context;

import com.talmeria.fragment.LoginDialogFragment;

class SavedUploadLoginListener implements LoginDialogFragment.ShareListener {

	final TalmeRiaActivity activity;
	final String outPath;
	/**
	 * Context kept for the failure toast shown by the upload task.
	 */
	final Context context;

	SavedUploadLoginListener(TalmeRiaActivity activity, String outPath,
			Context context) {
		this.activity = activity;
		this.outPath = outPath;
		this.context = context;
	}

	/**
	 * Called by the login dialog; uploads outPath as type 3 with the activity's media and album
	 * beans.
	 */
	public void share() {
		// A new task is built on each call, so repeated calls start separate uploads.
		new SavedUploadAfterLoginTask(this, outPath,
				this.activity, this.activity.mediaBean,
				this.activity.mRecAlbumBean, 3).execute(new Void[0]);
	}
}
