package com.talmeria.fragment;

import com.talmeria.model.MediaBean;

class SearchHomeFragment$4$4$1 implements SearchHomeFragment.DownFinishListener {
	final SearchHomeFragment$4$4 outer;

	SearchHomeFragment$4$4$1(SearchHomeFragment$4$4 outer) {
		this.outer = outer;
	}

	/**
	 * After a download started from the lyrics screen, shows the set-as dialog.
	 */
	@Override
	public void onDownFish(MediaBean ring) {
		this.outer.outer.fragment.showSetRingDialog(ring);
	}
}
