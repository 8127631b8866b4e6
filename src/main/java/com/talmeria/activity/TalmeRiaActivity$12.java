package com.talmeria.activity;

import com.talmeria.libary.CheapSoundFile;

class TalmeRiaActivity$12 extends Thread {

	final TalmeRiaActivity activity;
	final CheapSoundFile.ProgressListener listener;

	TalmeRiaActivity$12(TalmeRiaActivity activity,
			CheapSoundFile.ProgressListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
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
			TalmeRiaActivity$12$1 runnable = new TalmeRiaActivity$12$1(this);
			this.activity.mHandler.post(runnable);
		} else {
			this.activity.finish();
		}
	}
}
