/*
 * Hosts the current user's collections as three swipeable tabs, in the order of the tag array.
 * onCreateView inflates the view itself, sets the title text, wires the back button to remove this
 * fragment, and attaches a pager with a tab strip. Each page gets the logged-in user's id and the
 * type "me" in its arguments. Destroying the fragment stops the activity's player.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivio.R;
import com.talmeria.model.UserBean;
import com.talmeria.ui.MusicLibaryPagerSlidingTabStrip;

public class CollectionMainFragment extends AbstarctMainFragment {

	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * The current user's id is stored under this key in each page's arguments.
	 */
	private static final String KEY = "key";
	private int currentColor = Color.WHITE;
	private MusicLibaryPagerSlidingTabStrip tabs;
	private LinearLayout titleLayout;
	private TextView titleTextView3, titleTextView2, titleTextView1;
	private LinearLayout backLayout;
	/**
	 * Sets the tab titles and the page count; the order must match the cases in getItem.
	 */
	private String[] tag = { "期刊", "原创", "音乐" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_recommend, container,
				false);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
		// The title bar is hidden, although its texts are still set below.
		titleLayout.setVisibility(View.GONE);
		titleTextView1 = (TextView) rootView.findViewById(R.id.title_text1);
		titleTextView2 = (TextView) rootView.findViewById(R.id.title_text2);
		titleTextView3 = (TextView) rootView.findViewById(R.id.title_text3);
		backLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().removeFragment();
			}
		});

		titleTextView1.setText("我的收藏");
		titleTextView2.setVisibility(View.GONE);
		titleTextView3.setVisibility(View.GONE);
		tabs = (MusicLibaryPagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// A limit of 4 is above the three pages, so all pages stay alive once created.
		pager.setOffscreenPageLimit(4);
		initTab();
		return rootView;
	}

	private void initTab() {
		// Converts 4 dp to pixels for the current screen density.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// The child fragment manager nests the pages inside this fragment.
		adapter = new MyPagerAdapter(getChildFragmentManager());

		pager.setAdapter(adapter);

		// The strip is bound only after the pager has its adapter, since it reads the titles from
		// that adapter.
		tabs.setViewPager(pager);
		changeColor(currentColor);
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
			// Pages are recreated whenever the data set changes.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle mBundle = new Bundle();
			// If no user is logged in, the pages receive an empty string as the id.
			UserBean user = getMainActivity().getmApplication().getUser_2();
			mBundle.putString(KEY, user != null ? user.id : "");
			mBundle.putString("type", "me");

			Fragment fragment = null;
			// Positions 0 to 2 map to the album, original and music collection pages, in that
			// order.
			switch (position) {
			case 0:
				fragment = new UserCollectionAlbumFragment();
				break;
			case 1:
				// 原创
				fragment = new UserCollectionOriginFragment();
				break;
			case 2:
				fragment = new UserCollectionMusicFragment();
				break;
			}
			fragment.setArguments(mBundle);
			return fragment;
		}

	}

	private void changeColor(int newColor) {

		tabs.setIndicatorColor(newColor);

		// The strip is given this position tag string along with the indicator colour.
		tabs.setPositionTag("MusicHouseFragmentPosition");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

		}

		currentColor = newColor;

	}

	public void onColorClicked(View v) {
		// The view's tag must be a colour string that Color.parseColor accepts, such as "#FF0000";
		// any other tag makes it throw IllegalArgumentException.
		int color = Color.parseColor(v.getTag().toString());
		changeColor(color);
	}

	@Override
	protected void initHeadView(View v) {

	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {

		return null;
	}

	@Override
	public void initView(View v) {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
	}

	@Override
	public com.synoro.libary.d.BaseAsyncHttpClient getAsyncHttpClient() {
		return null;
	}

	@Override
	public String getPageName() {

		return null;
	}

	@Override
	public void onDestroy() {
		// Playback started from this screen's pages is stopped when the fragment is destroyed.
		getMainActivity().stopPlayer();
		super.onDestroy();
	}

}
