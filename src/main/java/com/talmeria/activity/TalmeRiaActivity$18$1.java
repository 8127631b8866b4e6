package com.talmeria.activity;

import com.talmeria.libary.CheapSoundFile;

class TalmeRiaActivity$18$1 implements CheapSoundFile.ProgressListener {
	final TalmeRiaActivity$18 owner;

	TalmeRiaActivity$18$1(TalmeRiaActivity$18 owner) {
		this.owner = owner;
	}

	/**
	 * Always continues; progress while reading back the written file is ignored.
	 */
	public boolean reportProgress(double fractionComplete) {
		return true;
	}
}
