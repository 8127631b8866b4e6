/*
 * ShareSelectionThread passes this listener to CheapSoundFile.create when it reads its output file
 * back, so that read never stops because of a progress report.
 */
package com.talmeria.activity;

import com.talmeria.libary.CheapSoundFile;

class ShareReadBackProgressListener implements CheapSoundFile.ProgressListener {
	final ShareSelectionThread owner;

	ShareReadBackProgressListener(ShareSelectionThread owner) {
		this.owner = owner;
	}

	/**
	 * Always continues; progress while reading back the written file is ignored.
	 */
	public boolean reportProgress(double fractionComplete) {
		return true;
	}
}
