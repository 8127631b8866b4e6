/*
 * Inflates fg_main_right as an empty right-side panel whose setup hooks do nothing, and lends the
 * hosting MainActivity's HTTP client as its own.
 */
package com.talmeria.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivio.R;
import com.talmeria.activity.MainActivity;

public class RightContralFragment extends AbstarctMainFragment {

	@Override
	public com.synoro.libary.d.BaseAsyncHttpClient getAsyncHttpClient() {
		// Needs an attached fragment; while it is detached, getMainActivity() returns null.
		return getMainActivity().getClient();
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.fg_main_right, container, false);
	}

	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void initData() {

	}

	@Override
	protected void initHeadView(View headView) {
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initView(View rootView) {
	}
}
