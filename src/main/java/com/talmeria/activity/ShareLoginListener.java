/*
 * Login-dialog callback for the share path. After sign-in, it starts the upload with the output
 * path, the editor and its beans, reached through the finished step and its selection thread.
 */
package com.talmeria.activity;

import com.talmeria.fragment.LoginDialogFragment;

class ShareLoginListener implements LoginDialogFragment.ShareListener {
	final ShareFinishedRunnable owner;

	ShareLoginListener(ShareFinishedRunnable owner) {
		this.owner = owner;
	}

	/**
	 * Called by the login dialog; starts the same type-3 upload used when a user is already set.
	 */
	public void share() {
		new ShareUploadAfterLoginTask(this, this.owner.owner.outPath,
				this.owner.owner.activity, this.owner.owner.activity.mediaBean,
				this.owner.owner.activity.mRecAlbumBean, 3).execute(new Void[0]);
	}
}
