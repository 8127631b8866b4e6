/*
 * Completion callback on the activity's MediaPlayer that sends the end of playback into
 * handlePause, so the UI returns to its stopped state.
 */
package com.talmeria.activity;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final TalmeRiaActivity activity;

	PlaybackCompletionListener(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reaching the end of playback is handled exactly like a pause.
	 */
	public synchronized void onCompletion(MediaPlayer mp) {
		this.activity.handlePause();
	}
}
