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
		// The uid comes from the Bundle built in AnotherMainFragment's pager adapter, under the
		// same "key".
		uid = getArguments().getString(KEY);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initHeadView(View headView) {
		
	}

	@Override
	public void initData() {
		// Passes a null token, so no "key" parameter is sent.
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
		tipsInfoView1.setText("这个人太懒啦，没有收藏！");
		tipsInfoView2 = (TextView) rootView.findViewById(R.id.tips_text2);
		tipsInfoView2.setVisibility(View.GONE);
		
	}
	@Override
	public MainActivity getMainActivity() {
		// Returns null once the fragment is detached. onSuccess relies on that check.
		return (MainActivity) getActivity();
	}
	protected void initData(boolean showLoading, boolean autoCache,
			String url, String token) {

		BaseRequestParams params = new BaseRequestParams();
		// The three style parameters carry the same value.
		params.put("pstyle", "@100w_100h_1e_1c.jpg");
		params.put("mstyle", "@100w_100h_1e_1c.jpg");
		params.put("ostyle", "@100w_100h_1e_1c.jpg");
		params.put("userId", uid);
		if (!TextUtils.isEmpty(token)) {
			params.put("key", token);
		}
		getMainActivity()
				.getClient()
				.get(getMainActivity(), url, params, new TextResponseHandler() {
					@Override
					public void onSuccess(String paramString) {
						if (getMainActivity() == null) {
							return;
						}
						ArrayList<RecAlbumBean> bean1 = null;
						ArrayList<MediaBean> beans2 = null;
						ArrayList<MediaBean> beans3 = null;
						// All three lists are parsed in one try. If one parser throws, the lists
						// after it stay null, and the ones already parsed are still shown.
						try {
							bean1 = RecAlbumBean.getRecAlbumBeans(paramString);
							beans2 = MediaBean
									.getOriginRingBeansBeans(paramString);
							beans3 = MediaBean.getRingBeansBeans(paramString);
						} catch (Exception e) {
							e.printStackTrace();
						}

							// Only non-empty lists add a section, in this order: albums, original
							// rings, rings.
							if (bean1 != null && bean1.size() > 0) {
								CollectionItem<RecAlbumBean> view = new CollectionItem<RecAlbumBean>(
										context);
								view.updateData(getMainActivity(),
										bean1, uid);
								mLayout.addView(view);
							}
							if (beans2 != null && beans2.size() > 0) {
								CollectionItem<MediaBean> view = new CollectionItem<MediaBean>(
										context);
								view.updateData(getMainActivity(),
										beans2, uid);
								mLayout.addView(view);
							}
							if (beans3 != null && beans3.size() > 0) {
								CollectionItem<MediaBean> view = new CollectionItem<MediaBean>(
										context);
								view.updateData(getMainActivity(),
										beans3, uid);
								mLayout.addView(view);
							}
							// The tips show only when all three parses gave null.
							if(bean1 == null && beans2 == null && beans3 == null){
								tipsLayout.setVisibility(View.VISIBLE);
							}else{
								tipsLayout.setVisibility(View.GONE);
							}
						super.onSuccess(paramString);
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
	public View getRootView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
		return inflater.inflate(R.layout.fg_anthorcollection, paramViewGroup, false);
	}
}
