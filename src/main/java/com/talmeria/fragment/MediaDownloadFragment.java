/*
 * Lists the rings found in the storage manager's rings folder as a "my downloads" page that
 * replaces the content of the view pager. A LocalDownRingsLoader built in onCreateLoader scans
 * that folder, and onLoadFinished copies its results into the list shared with the adapter.
 * Picking an item's crop action opens the editor activity for that ring, and the back area removes
 * this fragment.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.loader.LocalDownRingsLoader;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;

import java.util.List;

public class MediaDownloadFragment extends RingLocalFragment<MediaBean> implements
		LoaderManager.LoaderCallbacks<List<MediaBean>> {
	private LinearLayout backLayout;
	private LinearLayout titleLayout;
	private TextView titleTextView1;
	private TextView titleTextView2;
	private TextView titleTextView3;

	/**
	 * Uses replaceFragment in the view pager container, unlike the two sibling pages that add
	 * themselves to the back stack in R.id.main.
	 */
	public static void Lancher(AbstractActivity activity) {
		MediaDownloadFragment fragment = new MediaDownloadFragment();
		activity.replaceFragment(fragment, R.id.viewpager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup vGroup) {
		return this.inflater.inflate(R.layout.fg_album_recommend_detail, vGroup,
				false);
	}

	@Override
	public void initData() {
		// The adapter gets mRingBeans itself, which onLoadFinished later refills in place.
		mRingAdapt = new RingAdapt(getMainActivity(), R.layout.ring_item_content,
				mRingBeans);
		this.mListView.setAdapter(mRingAdapt);
	}

	@Override
	protected void initHeadView(View view) {
	}

	@Override
	public void initListener() {
		super.initListener();
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainActivity().removeFragment();
			}
		});
	}

	@Override
	public void initView(View view) {
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		// The title bar stays hidden although its texts are still set below.
		titleLayout.setVisibility(View.GONE);
		titleTextView1 = (TextView) view.findViewById(R.id.title_text1);
		titleTextView2 = (TextView) view.findViewById(R.id.title_text2);
		titleTextView3 = (TextView) view.findViewById(R.id.title_text3);
		backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		titleTextView1.setText("我的下载");
		titleTextView2.setVisibility(View.GONE);
		titleTextView3.setVisibility(View.GONE);
		mPullToTopRefreshListView = (PullToTopRefreshListView) view
				.findViewById(R.id.ringslist);
		mListView = mPullToTopRefreshListView.getRefreshableView();
		// The loader id is the same in the three list pages; it keys the loader within this
		// fragment's own LoaderManager, so the id is shared but not the loader.
		getLoaderManager().initLoader(987654322, null, this);
	}

	@Override
	public void startCrop(MediaBean bean) {
		try {
			TalmeRiaActivity.lancher(getMainActivity(), bean, null);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
			e.printStackTrace();
		}
	}

	@Override
	public Loader<List<MediaBean>> onCreateLoader(int id, Bundle args) {
		return new LocalDownRingsLoader(context, StorageManager.getInstance()
				.getRingsDir().getAbsolutePath());
	}

	@Override
	public void onLoadFinished(Loader<List<MediaBean>> loader, List<MediaBean> data) {
		// A null result leaves the current list on screen; otherwise the contents are replaced,
		// not appended, and the adapter is told to redraw.
		if (data != null) {
			mRingBeans.clear();
			mRingBeans.addAll(data);
			mRingAdapt.notifyDataSetChanged();
			mListView.onLoadMoreComplete();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<MediaBean>> loader) {
	}
}
