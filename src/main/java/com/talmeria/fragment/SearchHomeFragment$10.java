package com.talmeria.fragment;

import android.media.MediaPlayer;
import android.view.View;

class SearchHomeFragment$10 implements MediaPlayer.OnCompletionListener {
	final SearchHomeFragment fragment;
	final int index;

	SearchHomeFragment$10(SearchHomeFragment fragment,
			int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// getChildAt takes an on-screen index, after the list's header rows. Example: index 7
		// with no header and first visible position 3 gives child 4. If that row is off screen,
		// the child is null and playback stops.
		View view = this.fragment.mListView
				.getChildAt(this.index
						+ this.fragment.mListView.getHeaderViewsCount()
						- this.fragment.mListView.getFirstVisiblePosition());
		if (view != null) {
			view.performClick();
		} else if (this.fragment.getMainActivity() != null) {
			this.fragment.getMainActivity().getPlay().stop();
		}
	}
}
