/*
 * Background loader that parses the editor's file into a CheapSoundFile and reports progress
 * through the editor's loading listener. It then returns control to the handler thread through
 * SoundFileLoadedRunnable, or finishes the activity when mLoadingKeepGoing is false.
 */
package com.talmeria.activity;

import com.talmeria.libary.CheapSoundFile;

class SoundFileLoadThread extends Thread {

	final TalmeRiaActivity activity;
	final CheapSoundFile.ProgressListener listener;

	SoundFileLoadThread(TalmeRiaActivity activity,
			CheapSoundFile.ProgressListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// The result is stored straight into the editor's field. finishOpeningSoundFile later
			// checks it for null to decide whether to show the read error.
			this.activity.mSoundFile = CheapSoundFile
					.create(this.activity.mFile.getAbsolutePath(),
							this.listener);
			if (this.activity.mSoundFile == null) {
				this.activity.mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			this.activity.mProgressDialog.dismiss();
			e.printStackTrace();
		}
		// Dismissed on every path: success, a null result, or an exception.
		this.activity.mProgressDialog.dismiss();
		// A cleared mLoadingKeepGoing closes the activity instead of posting the finishing step.
		if (this.activity.mLoadingKeepGoing) {
			SoundFileLoadedRunnable runnable = new SoundFileLoadedRunnable(this);
			this.activity.mHandler.post(runnable);
		} else {
			this.activity.finish();
		}
	}
}
