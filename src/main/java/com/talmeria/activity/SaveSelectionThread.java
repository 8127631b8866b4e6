/*
 * Background thread that cuts the activity's sound file to a frame range and writes it to outPath.
 * It then reads the result back and closes the progress dialog. Finally it posts either
 * SaveFinishedRunnable or a write error to the activity's handler. Any exception from writing or
 * reading back takes the error path, so the completion step runs only after both succeed.
 */
package com.talmeria.activity;

import com.talmeria.libary.CheapSoundFile;

import java.io.File;

class SaveSelectionThread extends Thread {

	final TalmeRiaActivity activity;
	final String outPath;
	/**
	 * First frame to keep. endFrame must not be below it, or the frame count passed to WriteFile
	 * is negative.
	 */
	final int startFrame;
	final int endFrame;
	final CharSequence title;
	/**
	 * Duration passed through unchanged to afterSavingRingtone.
	 */
	final int duration;

	SaveSelectionThread(TalmeRiaActivity activity, String outPath,
			int startFrame, int endFrame, CharSequence title, int duration) {
		this.activity = activity;
		this.outPath = outPath;
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.title = title;
		this.duration = duration;
	}

	@Override
	public void run() {
		File outFile = new File(this.outPath);
		try {
			// The third argument is a frame count. For example, frames 100 to 350 write 250
			// frames.
			this.activity.mSoundFile.WriteFile(outFile, this.startFrame,
					this.endFrame - this.startFrame);
			SaveReadBackProgressListener readBackListener = new SaveReadBackProgressListener(this);
			// Reads the written file back through CheapSoundFile; the returned object is not kept.
			CheapSoundFile.create(this.outPath, readBackListener);
		} catch (Exception e) {
			// The dialog is closed on the error path too, before the error is shown.
			this.activity.mProgressDialog.dismiss();
			e.printStackTrace();
			// A failed write is reported; it is not added to the media store, handed back or shared.
			this.activity.mHandler.post(new Runnable() {
				public void run() {
					// showWriteError runs on the handler's thread, not on this one.
					activity.showWriteError();
				}
			});
			return;
		}
		// The completion step is posted once the file has been written.
		this.activity.mProgressDialog.dismiss();
		SaveFinishedRunnable finishedStep = new SaveFinishedRunnable(this, outFile);
		// Posted to mHandler so afterSavingRingtone runs on the handler's thread.
		this.activity.mHandler.post(finishedStep);
	}
}
