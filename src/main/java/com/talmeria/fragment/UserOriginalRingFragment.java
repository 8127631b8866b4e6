/*
 * Lists the ring media uploaded by one user, paging through a server list for the user id passed
 * in the arguments. The parent RingOnlineFragment drives loading through getRequestUrl,
 * getRequestParams and parseT. This class supplies the layout, the adapter and an empty-state tip
 * toggled by tipNull and tipNoNull.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.util.ArrayList;

public class UserOriginalRingFragment extends
		RingOnlineFragment<MediaBean> {

	private static final String KEY = "key";
	@Override
	protected String getRequestUrl() {
		return Config.GET_UPLOADED_LIST_URL();
	}

	@Override
	protected BaseRequestParams getRequestParams() {
		BaseRequestParams params = new BaseRequestParams();
		params.put("imageStyle", "@100w_100h_1e_1c.jpg");
		params.put("userId", uid);
		// Post-increment sends the current page and then advances it, so each call asks for the
		// next page; for example, page 1 is sent and the following call sends 2.
		params.put("page", "" + page++);
		return params;
	}

	@Override
	protected ArrayList<MediaBean> parseT(String rawJsonData)
			throws Exception {
		return MediaBean.getOriginRingBeansBeans(rawJsonData);
	}

	@Override
	public void startCrop(MediaBean ringBean) {
		try {
			// Opens the editor activity for the ring; a launch failure is only logged.
			TalmeRiaActivity.lancher(getMainActivity(), ringBean, null);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
			e.printStackTrace();
		}
	}

	private TextView tipsInfoView1;

	private TextView tipsInfoView2;

	private RelativeLayout tipsLayout;

	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the user id before super.onCreate; getRequestParams sends it as "userId".
		uid = getArguments().getString(KEY);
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
		// The adapter wraps the parent's mRingBeans list, then control passes to the parent's
		// initData(false).
		mRingAdapt = new RingAdapt(getMainActivity(),
				R.layout.ring_item_content, mRingBeans);
		mListView.setAdapter(mRingAdapt);
		initData(false);
	}

	@Override
	protected void initHeadView(View view) {

	}

	@Override
	public void initListener() {
		super.initListener();
	}

	@Override
	public void initView(View view) {
		tipsLayout = (RelativeLayout) view.findViewById(R.id.tips_layout);
		tipsInfoView1 = (TextView) view.findViewById(R.id.tips_text1);
		tipsInfoView1.setText("这个人太懒啦，没有上传创作！");
		tipsInfoView2 = (TextView) view.findViewById(R.id.tips_text2);
		tipsInfoView2.setVisibility(View.GONE);

		mPullToTopRefreshListView = (PullToTopRefreshListView) view
				.findViewById(R.id.ringslist);
		mListView = mPullToTopRefreshListView.getRefreshableView();
	}

	@Override
	protected void playRecord(MediaBean ringBean) {
		// Reports a play of this ring by its type and id.
		getMainActivity().addPlayNum(ringBean.type, ringBean.id, "");
	}

	@Override
	protected void tipNull() {
		super.tipNull();
		// Shows the empty-list tip after the parent's handling; tipNoNull hides it again.
		tipsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void tipNoNull() {
		super.tipNoNull();
		tipsLayout.setVisibility(View.GONE);
	}
}
