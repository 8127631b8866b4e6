package com.talmeria.activity;

import com.talmeria.fragment.LoginDialogFragment;

class TalmeRiaActivity$19$2$2 implements LoginDialogFragment.ShareListener {
	final TalmeRiaActivity$19$2 owner;

	TalmeRiaActivity$19$2$2(TalmeRiaActivity$19$2 owner) {
		this.owner = owner;
	}

	/**
	 * Called by the login dialog; starts the same type-3 upload used when a user is already set.
	 */
	public void share() {
		new TalmeRiaActivity$19$2$2$1(this, this.owner.owner.outPath,
				this.owner.owner.activity, this.owner.owner.activity.mediaBean,
				this.owner.owner.activity.mRecAlbumBean, 3).execute(new Void[0]);
	}
}
