/*
 * Lists a user's collections as up to three CollectionItem blocks, for albums, original rings and
 * rings, all parsed from one response body. The user id is read from the arguments under KEY,
 * which AnotherMainFragment's pager adapter sets. initData sends the request, and its success
 * callback appends one block per non-empty list to mLayout, or shows the tips layout when no list
 * was parsed.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoro.libary.d.TextResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.ui.CollectionItem;
import com.talmeria.util.Config;

import java.util.ArrayList;

public class AnthorCollectionFragment extends AbstarctMainFragment {
	private static final int SRING_MAX = 3;
	private static final int SRECALBUM_MAX = 3;
	private static final int SMUSIC_MAX = 4;
	public static final String KEY = "key";
	LinearLayout mLayout;
	String uid;
	RelativeLayout tipsLayout;
	private TextView tipsInfoView1;
	private TextView tipsInfoView2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments must be non-null, so the fragment needs a Bundle such as the one the
		// profile pager supplies.
		uid = getArguments().getString(KEY);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initHeadView(View headView) {
		
	}

	@Override
	public void initData() {
		// Passes a null key, so no "key" parameter is sent.
		initData(true, true, Config.GET_COLLECTION_LIST_URL(), null);
	}
	@Override
	public void initListener() {
		
	}

	@Override
	public void initView(View rootView) {
		mLayout = (LinearLayout) rootView
				.findViewById(R.id.aclay);
		tipsLayout = (RelativeLayout) rootView.findViewById(R.id.tips_layout);
		tipsInfoView1 = (TextView) rootView.findViewById(R.id.tips_text1);
		// The second tip line is hidden, so only this message shows when there are no collections.
		tipsInfoView1.setText("这个人太懒啦，没有收藏！");
		tipsInfoView2 = (TextView) rootView.findViewById(R.id.tips_text2);
		tipsInfoView2.setVisibility(View.GONE);
		
	}
	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
	/**
	 * Sends the three image style strings and userId on every call; key is added only when it is
	 * non-empty.
	 */
	protected void initData(boolean showLoading, boolean autoCache,
			String url, String key) {

		BaseRequestParams params = new BaseRequestParams();
		params.put("pstyle", "@100w_100h_1e_1c.jpg");
		params.put("mstyle", "@100w_100h_1e_1c.jpg");
		params.put("ostyle", "@100w_100h_1e_1c.jpg");
		params.put("userId", uid);
		if (!TextUtils.isEmpty(key)) {
			params.put("key", key);
		}
		getMainActivity()
				.getClient()
				.get(getMainActivity(), url, params, new TextResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (getMainActivity() == null) {
							return;
						}
						ArrayList<RecAlbumBean> albumBeans = null;
						ArrayList<MediaBean> originRingBeans = null;
						ArrayList<MediaBean> ringBeans = null;
						// All three parses share one try block, so if the album parse throws, the
						// two ring lists stay null as well.
						try {
							albumBeans = RecAlbumBean.getRecAlbumBeans(content);
							originRingBeans = MediaBean
									.getOriginRingBeansBeans(content);
							ringBeans = MediaBean.getRingBeansBeans(content);
						} catch (Exception e) {
							e.printStackTrace();
						}

							// Each non-empty list becomes its own CollectionItem appended to
							// mLayout, in the order albums, original rings, rings.
							if (albumBeans != null && albumBeans.size() > 0) {
								CollectionItem<RecAlbumBean> view = new CollectionItem<RecAlbumBean>(
										context);
								view.updateData(getMainActivity(),
										albumBeans, uid);
								mLayout.addView(view);
							}
							if (originRingBeans != null && originRingBeans.size() > 0) {
								CollectionItem<MediaBean> view = new CollectionItem<MediaBean>(
										context);
								view.updateData(getMainActivity(),
										originRingBeans, uid);
								mLayout.addView(view);
							}
							if (ringBeans != null && ringBeans.size() > 0) {
								CollectionItem<MediaBean> view = new CollectionItem<MediaBean>(
										context);
								view.updateData(getMainActivity(),
										ringBeans, uid);
								mLayout.addView(view);
							}
							// The tip shows only when all three lists are null; lists that parse
							// as empty hide the tip and add no block.
							if(albumBeans == null && originRingBeans == null && ringBeans == null){
								tipsLayout.setVisibility(View.VISIBLE);
							}else{
								tipsLayout.setVisibility(View.GONE);
							}
						super.onSuccess(content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	@Override
	public String getPageName() {
		return null;
	}
	@Override
	public View getRootView(LayoutInflater layoutInflater, ViewGroup container) {
		return inflater.inflate(R.layout.fg_anthorcollection, container, false);
	}
}
