package com.talmeria.fragment;

import com.talmeria.adapter.SearchHomeAdapt;
import com.talmeria.model.MediaBean;

class SearchHomeFragment$6 implements SearchHomeAdapt.SwitchListner {
	final SearchHomeFragment fragment;

	SearchHomeFragment$6(SearchHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Pause clears the playing ring but keeps the player; unPause restores the ring from position.
	 */
	@Override
	public void pause(int position) {
		MediaBean.mplayingRing = null;
		this.fragment.getMainActivity().pausePlayer();
	}

	@Override
	public void play(int position) {
		MediaBean ring = (MediaBean) this.fragment.mRingBeans
				.get(position);
		// With a null prepared listener, no progress display starts when playback is prepared.
		this.fragment.playOnline(ring, position, null);
		MediaBean.mplayingRing = ring;
	}

	@Override
	public void stop(int position) {
		MediaBean.mplayingRing = null;
		this.fragment.getMainActivity().stopPlayer();
	}

	@Override
	public void unPause(int position) {
		MediaBean.mplayingRing = (MediaBean) this.fragment.mRingBeans
				.get(position);
		this.fragment.getMainActivity().unPausePlayer();
	}
}
