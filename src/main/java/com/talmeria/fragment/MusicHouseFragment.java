/*
 * Shows three tabbed pages backed by online list fragments. onCreateView inflates its own layout,
 * finds the tab strip and pager, and calls initTab to attach a child-fragment adapter and bind the
 * strip. The tag array gives the titles and the count, and getItem maps positions 0, 1 and 2 to
 * OriginalRingFragment, MusicOnlineFragment and AccompanimentFragment. onDestroy stops the main
 * activity's player.
 */
package com.talmeria.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoro.libary.d.BaseAsyncHttpClient;
import com.telvivio.R;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.MusicLibaryPagerSlidingTabStrip;

public class MusicHouseFragment extends
		AbstarctMainFragment {

	private ViewPager pager;

	private MusicLibaryPagerSlidingTabStrip tabs;

	private MyPagerAdapter adapter;

	/**
	 * Starting color that initTab passes to the tab indicator; with zero alpha the indicator stays
	 * invisible until onColorClicked sets another color.
	 */
	private int currentColor = Color.TRANSPARENT;

	private String[] tag = new String[] { "原创", "音乐", "伴奏" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its tab setup are built here, so they do not depend on getRootView, which
		// returns null.
		View view = inflater.inflate(R.layout.fragment_recommend, container,
				false);
		tabs = (MusicLibaryPagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// With three pages, a limit of 4 keeps every page alive once it has been created.
		pager.setOffscreenPageLimit(4);
		initTab();
		return view;
	}

	private void initTab() {
		// Converts 4 dp to pixels: at density 0.75 this is 3.0, which becomes 3 px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		adapter = new MyPagerAdapter(getChildFragmentManager());

		pager.setAdapter(adapter);

		tabs.setViewPager(pager);
		changeColor(currentColor);
	}

	private void changeColor(int newColor) {
		tabs.setIndicatorColor(newColor);

		Boolean changeActionBarColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		tabs.setPositionTag("MusicHouseFragmentPosition");
		if (changeActionBarColor) {
		}
		currentColor = newColor;
	}

	public void onColorClicked(View v) {
		// The tag must be a string that Color.parseColor accepts. Otherwise it throws, and a null
		// tag throws NullPointerException.
		int color = Color.parseColor(v.getTag().toString());
		changeColor(color);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tag[position];
		}

		@Override
		public int getCount() {
			return tag.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Forces pages to be recreated.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			RingOnlineFragment<MediaBean> fragment = null;
			switch (position) {
			case 0:
				fragment = new OriginalRingFragment();
				break;
			case 1:
				fragment = new MusicOnlineFragment();
				break;
			case 2:
				fragment = new AccompanimentFragment();
				break;

			}
			return fragment;
		}

	}

	@Override
	public void initListener() {

	}

	@Override
	protected void initHeadView(View headView) {

	}

	@Override
	public void initView(View rootView) {

	}

	@Override
	public void initData() {

	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public void onDestroy() {
		
		// Stops playback before the base teardown, so it does not continue after this fragment is
		// destroyed.
		getMainActivity().stopPlayer();
		
		super.onDestroy();
	}

	@Override
	public BaseAsyncHttpClient getAsyncHttpClient() {
		return null;
	}

}
