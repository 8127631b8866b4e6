package com.talmeria.fragment;

import android.view.View;

class SearchHomeFragment$2 implements View.OnClickListener {
	final SearchHomeFragment fragment;

	SearchHomeFragment$2(SearchHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The back button asks the activity to remove this fragment.
	 */
	@Override
	public void onClick(View view) {
		this.fragment.getMainActivity().removeFragment();
	}
}
