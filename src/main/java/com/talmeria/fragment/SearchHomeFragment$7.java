package com.talmeria.fragment;

import com.synoro.libary.d.TextResponseHandler;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;

import java.util.ArrayList;

/**
 * Rebuilds the whole result list from one search response.
 */
class SearchHomeFragment$7 extends TextResponseHandler {
	final SearchHomeFragment fragment;
	final boolean defaultSearch;
	final String key;

	SearchHomeFragment$7(SearchHomeFragment fragment,
			boolean defaultSearch, String key) {
		this.fragment = fragment;
		this.defaultSearch = defaultSearch;
		this.key = key;
	}

	@Override
	public void onFinish() {
		this.fragment.mListView.onLoadMoreComplete();
		this.fragment.mPullToTopRefreshListView.onRefreshComplete();
		super.onFinish();
	}

	@Override
	public void onSuccess(String data) {
		try {
			if (this.fragment.getMainActivity() == null) {
				return;
			}
			// The expanded row collapses before the list is cleared, because positions change.
			this.fragment.mListView.closeExpand();
			this.fragment.mRingBeans.clear();
			ArrayList<RecAlbumBean> recAlbumBeans = RecAlbumBean
					.getRecAlbumBeans(data);
			ArrayList<MediaBean> ringBeans = MediaBean
					.getOriginRingBeansBeans(data);
			ArrayList<MediaBean> musicBeans = MediaBean
					.getRingBeansBeans(data);
			ArrayList<MediaBean> threeBeans = MediaBean
					.getThreeDataBeans(data);
			MediaBean ring;
			// Each non-empty group adds a marker bean (ALBUMT, RINGT, MUSICT, THREET) followed by
			// its items. Only the first album goes into the list; all albums go to the adapter.
			// Example: 6 albums add the marker and 1 album.
			if ((recAlbumBeans != null) && (recAlbumBeans.size() > 0)) {
				ring = new MediaBean();
				ring.dectype = MediaBean.ALBUMT;
				this.fragment.mRingBeans.add(ring);
				this.fragment.mRingAdapt.setRecAlbumBeans(recAlbumBeans);
				ArrayList<RecAlbumBean> albumBeans = new ArrayList<RecAlbumBean>();
				albumBeans.addAll(recAlbumBeans);
				while (albumBeans.size() > 1) {
					albumBeans.remove(albumBeans.size() - 1);
				}
				this.fragment.mRingBeans.addAll(albumBeans);
			}
			if ((ringBeans != null) && (ringBeans.size() > 0)) {
				ring = new MediaBean();
				ring.dectype = MediaBean.RINGT;
				this.fragment.mRingBeans.add(ring);
				this.fragment.mRingBeans.addAll(ringBeans);
			}
			if ((musicBeans != null) && (musicBeans.size() > 0)) {
				ring = new MediaBean();
				ring.dectype = MediaBean.MUSICT;
				this.fragment.mRingBeans.add(ring);
				this.fragment.mRingBeans.addAll(musicBeans);
			}
			if ((threeBeans != null) && (threeBeans.size() > 0)) {
				ring = new MediaBean();
				ring.dectype = MediaBean.THREET;
				this.fragment.mRingBeans.add(ring);
				this.fragment.mRingBeans.addAll(threeBeans);
			}
			// Keyword searches set a group's "more" flag above 4 albums or above 5 items. Trimming
			// cuts these local lists to 4, but items already added to mRingBeans stay. Example: 7
			// rings set setRingMore; ringBeans drops to 4 while mRingBeans keeps the marker and
			// all 7.
			if (!this.defaultSearch) {
				if ((recAlbumBeans != null)
						&& (recAlbumBeans.size() > 4)) {
					this.fragment.mRingAdapt.setRecAlbumMore(true);
					while (recAlbumBeans.size() > 4) {
						recAlbumBeans.remove(recAlbumBeans.size() - 1);
					}
				}
				if ((ringBeans != null)
						&& (ringBeans.size() > 5)) {
					this.fragment.mRingAdapt.setRingMore(true);
					while (ringBeans.size() > 4) {
						ringBeans.remove(ringBeans.size() - 1);
					}
				}
				if ((musicBeans != null)
						&& (musicBeans.size() > 5)) {
					this.fragment.mRingAdapt.setMusicMore(true);
					while (musicBeans.size() > 4) {
						musicBeans.remove(musicBeans.size() - 1);
					}
				}
				if ((threeBeans != null)
						&& (threeBeans.size() > 5)) {
					this.fragment.mRingAdapt.setThreeMore(true);
					while (threeBeans.size() > 4) {
						threeBeans.remove(threeBeans.size() - 1);
					}
				}
			}
			this.fragment.mRingAdapt.setKeyWord(this.key);
			this.fragment.mRingAdapt
					.setDefaultSearch(this.defaultSearch);
			this.fragment.mRingAdapt.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSuccess(data);
	}
}
