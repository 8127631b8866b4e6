package com.talmeria.fragment;

import android.content.DialogInterface;

class SearchHomeFragment$11 implements DialogInterface.OnClickListener {
	final SearchHomeFragment fragment;

	SearchHomeFragment$11(SearchHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Cancel needs no action; the dialog closes by itself.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
