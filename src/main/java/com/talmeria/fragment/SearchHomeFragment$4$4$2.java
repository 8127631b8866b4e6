package com.talmeria.fragment;

import com.talmeria.model.MediaBean;

class SearchHomeFragment$4$4$2 implements SearchHomeFragment.DownFinishListener {
	final SearchHomeFragment$4$4 outer;

	SearchHomeFragment$4$4$2(SearchHomeFragment$4$4 outer) {
		this.outer = outer;
	}

	/**
	 * Opens the cropper from the lyrics screen only while the activity remains, after playback is
	 * stopped.
	 */
	@Override
	public void onDownFish(MediaBean ring) {
		if (this.outer.outer.fragment.getMainActivity() != null) {
			this.outer.outer.fragment.getMainActivity().stopPlayer();
			this.outer.outer.fragment.startCrop(ring);
		}
	}
}
