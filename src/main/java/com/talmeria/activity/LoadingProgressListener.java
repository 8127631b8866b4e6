/*
 * Progress callback for CheapSoundFile loads in TalmeRiaActivity: it moves mProgressDialog to the
 * reported fraction of its maximum and answers with mLoadingKeepGoing, which LoadingCancelListener
 * clears on cancel.
 */
package com.talmeria.activity;

import com.talmeria.libary.CheapSoundFile;

class LoadingProgressListener implements CheapSoundFile.ProgressListener {

	private final TalmeRiaActivity activity;

	LoadingProgressListener(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Will be called by the CheapSoundFile class periodically with an value
	 * between 0.0 and 1.0.
	 */
	public boolean reportProgress(double fractionComplete) {
		long now = System.currentTimeMillis();
		// Throttles dialog updates to one per 100 ms. For example, a max of 100 and a fraction of
		// 0.425 give progress 42.
		if (now - this.activity.mLoadingLastUpdateTime > 100) {
			this.activity.mProgressDialog
					.setProgress((int) (this.activity.mProgressDialog
							.getMax() * fractionComplete));
			// Stored only after a drawn update, so the 100 ms gap counts from the last value
			// shown.
			this.activity.mLoadingLastUpdateTime = now;
		}
		// Hands mLoadingKeepGoing back to the loader on every call, whether or not the dialog was
		// updated.
		return this.activity.mLoadingKeepGoing;
	}
}
