package com.talmeria.fragment;

import android.media.MediaPlayer;

import com.talmeria.model.ContentViewHolder;
import com.talmeria.model.MediaBean;

class SearchHomeFragment$5$1 implements MediaPlayer.OnPreparedListener {
	final SearchHomeFragment$5 outer;
	final ContentViewHolder holder;
	final MediaBean ring;

	SearchHomeFragment$5$1( SearchHomeFragment$5 outer, ContentViewHolder holder,
			MediaBean ring) {
		this.outer = outer;
		this.holder = holder;
		this.ring = ring;
	}

	/**
	 * Progress starts only once the player is prepared, so it follows actual playback.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		this.holder.startProgress(this.outer.fragment.getMainActivity(), this.ring);
	}
}
