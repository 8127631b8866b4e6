package com.talmeria.activity;

import android.media.MediaPlayer;

class TalmeRiaActivity$16 implements MediaPlayer.OnCompletionListener {
	final TalmeRiaActivity activity;

	TalmeRiaActivity$16(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reaching the end of playback is handled exactly like a pause.
	 */
	public synchronized void onCompletion(MediaPlayer mp) {
		this.activity.handlePause();
	}
}
