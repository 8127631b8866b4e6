package com.talmeria.fragment;

import com.talmeria.model.MediaBean;
import com.talmeria.task.DownRingTask;

class SearchHomeFragment$4$2 implements SearchHomeFragment.DownFinishListener {
	final SearchHomeFragment$4 outer;

	SearchHomeFragment$4$2(SearchHomeFragment$4 outer) {
		this.outer = outer;
	}

	/**
	 * Download button: once the file is fetched, DownRingTask runs for the downloaded ring.
	 */
	@Override
	public void onDownFish(MediaBean ring) {
		new DownRingTask(this.outer.fragment.context, ring).execute(new Void[0]);
	}
}
