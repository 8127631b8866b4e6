package com.talmeria.fragment;

import com.talmeria.ui.LoadMoreListView;

class SearchHomeFragment$3 implements LoadMoreListView.OnLoadMoreListener {
	final SearchHomeFragment fragment;

	SearchHomeFragment$3(SearchHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Nothing more is fetched, so load-more ends at once.
	 */
	@Override
	public void onLoadMore() {
		this.fragment.mListView.onLoadMoreComplete();
	}
}
