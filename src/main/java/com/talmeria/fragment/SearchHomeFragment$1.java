package com.talmeria.fragment;

import android.view.View;

class SearchHomeFragment$1 implements View.OnClickListener {
	final SearchHomeFragment fragment;

	SearchHomeFragment$1(SearchHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The input screen's callback pushes a results fragment for the key that was entered.
	 */
	@Override
	public void onClick(View view) {
		SearchInputFragment.launch(this.fragment.getMainActivity(), new SearchHomeFragment$1$1(this));
	}
}
