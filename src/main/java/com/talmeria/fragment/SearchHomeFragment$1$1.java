package com.talmeria.fragment;

class SearchHomeFragment$1$1 implements SearchInputFragment.SearchInterFace {
	final SearchHomeFragment$1 outer;

	SearchHomeFragment$1$1( SearchHomeFragment$1 outer ) {
		this.outer = outer;
	}

	/**
	 * The type is ignored; every submitted key opens a new results fragment.
	 */
	@Override
	public void search(int type, String key) {
		this.outer.fragment.jumpToSearchResult( key );
	}
}
