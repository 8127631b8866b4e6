/*
 * SoundFileLoadThread posts this after a load that was not abandoned. It reaches the editor
 * through the thread that posted it.
 */
package com.talmeria.activity;

class SoundFileLoadedRunnable implements Runnable {
	final SoundFileLoadThread owner;

	SoundFileLoadedRunnable(SoundFileLoadThread owner) {
		this.owner = owner;
	}

	/**
	 * Posted through mHandler so that finishing runs on the handler's thread.
	 */
	public void run() {
		this.owner.activity.finishOpeningSoundFile();
	}
}
