package com.talmeria.fragment;

import com.talmeria.model.MediaBean;

class SearchHomeFragment$4$3 implements SearchHomeFragment.DownFinishListener {
	final SearchHomeFragment$4 outer;

	SearchHomeFragment$4$3(SearchHomeFragment$4 outer) {
		this.outer = outer;
	}

	/**
	 * The fragment may be detached by the time the download ends. The cropper opens only while the
	 * activity remains, after playback is stopped.
	 */
	@Override
	public void onDownFish(MediaBean ring) {
		if (this.outer.fragment.getMainActivity() != null) {
			this.outer.fragment.getMainActivity().stopPlayer();
			this.outer.fragment.startCrop(ring);
		}
	}
}
