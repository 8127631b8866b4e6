package com.talmeria.activity;

import com.talmeria.libary.CheapSoundFile;

class TalmeRiaActivity$19$1 implements CheapSoundFile.ProgressListener {
	final TalmeRiaActivity$19 owner;

	TalmeRiaActivity$19$1(TalmeRiaActivity$19 owner) {
		this.owner = owner;
	}

	/**
	 * Always continues; progress while reading back the written file is ignored.
	 */
	public boolean reportProgress(double fractionComplete) {
		return true;
	}
}
