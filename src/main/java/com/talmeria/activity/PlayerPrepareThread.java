/*
 * Background thread that loads audio for the activity. It records whether accurate seeking is
 * available, read from the activity's private preferences. It then builds a music-stream
 * MediaPlayer for the activity's file and publishes it on mPlayer once it is prepared.
 */
package com.talmeria.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.talmeria.crop.SeekTest;

import java.io.IOException;

class PlayerPrepareThread extends Thread {

	private final TalmeRiaActivity activity;

	PlayerPrepareThread(TalmeRiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// This is stored before the player is built, so the flag is set even when preparing fails.
		this.activity.mCanSeekAccurately = SeekTest
				.CanSeekAccurately(this.activity.getPreferences(Context.MODE_PRIVATE));

		// prepare() blocks, so it runs on this thread instead of the UI thread.
		try {
			MediaPlayer player = new MediaPlayer();

			player.setDataSource(this.activity.mFile.getAbsolutePath());

			// The stream type is set before prepare(), because MediaPlayer needs it set before the
			// player is prepared.
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();

			// mPlayer is set only after a successful prepare. On IOException it keeps its earlier
			// value.
			this.activity.mPlayer = player;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
