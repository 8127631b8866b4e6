/*
 * Progress callback given to CheapSoundFile.create when SaveSelectionThread reads its output back.
 * Answering true each time lets the read run to the end.
 */
package com.talmeria.activity;

import com.talmeria.libary.CheapSoundFile;

class SaveReadBackProgressListener implements CheapSoundFile.ProgressListener {
	final SaveSelectionThread owner;

	SaveReadBackProgressListener(SaveSelectionThread owner) {
		this.owner = owner;
	}

	/**
	 * Always continues; progress while reading back the written file is ignored.
	 */
	public boolean reportProgress(double fractionComplete) {
		return true;
	}
}
