/*
 * Lists original items through RingOnlineFragment in the same way as the music list. It uses its
 * own URL and the getOriginRingBeansBeans parser, and sends no type parameter. initView exposes
 * the ListView, initData binds RingAdapt and loads, and cropping an item opens TalmeRiaActivity.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.util.ArrayList;

public class OriginalRingFragment extends
		RingOnlineFragment<MediaBean> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.fg_album_recommend_detail, container,
				false);
	}

	@Override
	public void initData() {
		// The adapter wraps mRingBeans, so items the base class adds there appear in the list.
		// mListView must already be set by initView.
		mRingAdapt = new RingAdapt(getMainActivity(),
				R.layout.ring_item_content, mRingBeans);
		mListView.setAdapter(mRingAdapt);
		initData(false);
	}

	@Override
	protected void initHeadView(View headView) {

	}

	@Override
	public void initListener() {
		super.initListener();
	}

	@Override
	public void initView(View rootView) {
		this.mPullToTopRefreshListView = (PullToTopRefreshListView) rootView
				.findViewById(R.id.ringslist);
		this.mListView = mPullToTopRefreshListView.getRefreshableView();
	}

	@Override
	protected BaseRequestParams getRequestParams() {
		BaseRequestParams requestParams = new BaseRequestParams();
		requestParams.put("imageStyle", "@100w_100h_1e_1c.jpg");
		// Requests are keyed by the createDate of the last loaded item, or by the current time in
		// milliseconds when nothing is loaded yet.
		if (mRingBeans != null && mRingBeans.size() >= 1) {
			requestParams.put("urlTime", mRingBeans.get(mRingBeans.size() - 1).createDate + "");
		} else {
			requestParams.put("urlTime", System.currentTimeMillis() + "");
		}
		return requestParams;
	}

	@Override
	protected String getRequestUrl() {
		return Config.GET_RING_ORIGINAL_LIST_URL();
	}

	@Override
	protected ArrayList<MediaBean> parseT(String json) throws Exception {
		return MediaBean.getOriginRingBeansBeans(json);
	}

	@Override
	public void startCrop(MediaBean ringBean) {
		// Exceptions from opening the editor are logged and not rethrown.
		try {
			TalmeRiaActivity.lancher(getMainActivity(), ringBean, null);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
			e.printStackTrace();
		}
	}

	@Override
	protected void playRecord(MediaBean ringBean) {
		// Records the play under the item's type and id, with an empty third argument.
		getMainActivity().addPlayNum(ringBean.type, ringBean.id, "");
	}

}
