package com.talmeria.fragment;

import android.media.MediaPlayer;

import com.synoro.libary.d.TextResponseHandler;
import com.talmeria.model.MediaBean;

class SearchHomeFragment$9 extends TextResponseHandler {
	final SearchHomeFragment fragment;
	final int currentPos;
	final MediaPlayer.OnPreparedListener preparedListener;

	SearchHomeFragment$9(SearchHomeFragment fragment,
			int currentPos,
			MediaPlayer.OnPreparedListener preparedListener) {
		this.fragment = fragment;
		this.currentPos = currentPos;
		this.preparedListener = preparedListener;
	}

	/**
	 * Replaces the THREE entry with the fetched bean and plays it again. Later plays of this row
	 * use the fetched bean directly.
	 */
	@Override
	public void onSuccess(String data) {
		try {
			// If the fragment was detached meanwhile, the reply is dropped.
			if (this.fragment.getMainActivity() == null) {
				return;
			}
			MediaBean bean = MediaBean.getThreeBeans(data);
			if (bean != null) {
				this.fragment.mRingBeans.set(this.currentPos, bean);
				this.fragment.playOnline(bean, this.currentPos,
						this.preparedListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSuccess(data);
	}
}
