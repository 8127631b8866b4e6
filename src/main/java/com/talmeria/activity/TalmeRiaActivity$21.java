package com.talmeria.activity;

import android.content.Context;

import com.talmeria.fragment.LoginDialogFragment;

class TalmeRiaActivity$21 implements LoginDialogFragment.ShareListener {

	final TalmeRiaActivity activity;
	final String outPath;
	final Context context;

	TalmeRiaActivity$21(TalmeRiaActivity activity, String outPath,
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
		new TalmeRiaActivity$21$1(this, outPath,
				this.activity, this.activity.mediaBean,
				this.activity.mRecAlbumBean, 3).execute(new Void[0]);
	}
}
