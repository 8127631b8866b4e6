/*
 * Completion step that SaveSelectionThread posts after a successful write. It hands that save's
 * details to afterSavingRingtone.
 */
package com.talmeria.activity;

import java.io.File;

class SaveFinishedRunnable implements Runnable {
	final SaveSelectionThread owner;
	/**
	 * File already written at the owner's outPath.
	 */
	final File outFile;

	SaveFinishedRunnable(SaveSelectionThread owner, File outFile) {
		this.owner = owner;
		this.outFile = outFile;
	}

	/**
	 * Runs on the handler's thread with the title, path, file and duration of this save.
	 */
	public void run() {
		this.owner.activity
				.afterSavingRingtone(this.owner.title, this.owner.outPath,
						outFile, this.owner.duration);
	}
}
