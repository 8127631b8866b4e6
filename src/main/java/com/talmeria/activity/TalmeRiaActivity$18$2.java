package com.talmeria.activity;

import java.io.File;

class TalmeRiaActivity$18$2 implements Runnable {
	final TalmeRiaActivity$18 owner;
	final File outFile;

	TalmeRiaActivity$18$2(TalmeRiaActivity$18 owner, File outFile) {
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
