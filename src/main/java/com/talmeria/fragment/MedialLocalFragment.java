/*
 * Shows a two-page tab screen over a ViewPager. initView finds the title bar, back button, tab
 * strip and pager, shows one title, and then initTab attaches a child-fragment pager adapter and
 * links the tab strip to it. The tag array supplies both the page titles and the page count.
 * getItem maps position 0 to MediaLocalCropFragment and position 1 to MediaLocalMusicFragment.
 * Tapping the back area asks the main activity to remove the fragment.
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
import com.talmeria.activity.MainActivity;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.MusicLibaryPagerSlidingTabStrip;

public class MedialLocalFragment extends
		AbstarctMainFragment {

	private ViewPager pager;

	private MusicLibaryPagerSlidingTabStrip tabs;

	private MyPagerAdapter adapter;

	private int currentColor = Color.WHITE;

	private LinearLayout titleLayout, backLayout ;
	
	private TextView titleTextView1, titleTextView2, titleTextView3;

	/**
	 * Its length is the page count and each entry is the tab title at that index, so adding a
	 * title needs a matching case in getItem.
	 */
	private String[] tag = new String[] { "本地裁剪", "本地音乐" };

	public static void lancher(MainActivity activity) {
		activity.replaceFragment(new MedialLocalFragment(), R.id.viewpager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initTab() {
		// Converts 4 dp to pixels for the current screen: at density 2.0 this gives 8.0, which the
		// cast truncates to 8 px between pages.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// The child fragment manager keeps the page fragments nested inside this fragment.
		adapter = new MyPagerAdapter(getChildFragmentManager());

		pager.setAdapter(adapter);

		// Must follow setAdapter, because the strip builds its tabs from the pager's adapter.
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
		// The clicked view's tag must hold a color string such as "#FF0000". A null tag throws
		// NullPointerException, and an unparsable one throws IllegalArgumentException.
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
			RingLocalFragment<MediaBean> fragment = null;
			switch (position) {
			case 0:
				fragment = new MediaLocalCropFragment();
				break;
			case 1:
				fragment = new MediaLocalMusicFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fg_media_local, container, false);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void initHeadView(View headView) {

	}

	@Override
	public void initListener() {
		// backLayout is assigned in initView, so this must run after initView.
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMainActivity().removeFragment();
			}
		});
	}

	@Override
	public void initView(View rootView) {
		titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.GONE);
		titleTextView1 = (TextView) rootView.findViewById(R.id.title_text1);
		titleTextView2 = (TextView) rootView.findViewById(R.id.title_text2);
		titleTextView3 = (TextView) rootView.findViewById(R.id.title_text3);
		backLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
		titleTextView1.setText("本地");
		titleTextView2.setVisibility(View.GONE);
		titleTextView3.setVisibility(View.GONE);
		tabs = (MusicLibaryPagerSlidingTabStrip) rootView
				.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// A limit of 4 exceeds the two pages, so both stay alive once created.
		pager.setOffscreenPageLimit(4);
		// Runs last because initTab uses both tabs and pager found above.
		initTab();
	}

}
