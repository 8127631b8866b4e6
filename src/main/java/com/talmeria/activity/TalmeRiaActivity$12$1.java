package com.talmeria.activity;

class TalmeRiaActivity$12$1 implements Runnable {
	final TalmeRiaActivity$12 owner;

	TalmeRiaActivity$12$1(TalmeRiaActivity$12 owner) {
		this.owner = owner;
	}

	/**
	 * Posted through mHandler so that finishing runs on the handler's thread.
	 */
	public void run() {
		this.owner.activity.finishOpeningSoundFile();
	}
}
