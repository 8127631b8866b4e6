package com.talmeria.fragment;

import com.talmeria.model.MediaBean;

class SearchHomeFragment$4$1 implements SearchHomeFragment.DownFinishListener {
	final SearchHomeFragment$4 outer;

	SearchHomeFragment$4$1(SearchHomeFragment$4 outer) {
		this.outer = outer;
	}

	/**
	 * After a set-ring download, shows the set-as dialog for the downloaded file.
	 */
	@Override
	public void onDownFish(MediaBean ring) {
		this.outer.fragment.showSetRingDialog(ring);
	}
}
