/*
 * Lists songs found for a search keyword. It builds on RingOnlineFragment<MediaBean> by overriding
 * its hooks for the request URL, request parameters, response parsing, play recording and
 * launching the crop editor. Lancher passes the keyword in the arguments, and onCreate reads it
 * into keyWord before getRequestParams uses it. The header shows a single title and a back button
 * that removes this fragment.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.util.ArrayList;

public class SearchMusicFragment extends RingOnlineFragment<MediaBean> {
	public static final String KEY = "reckey";
	private LinearLayout backLayout;
	private String keyWord;
	private LinearLayout titleLayout;
	private TextView textView1,textView2,textView3;

	public static void Lancher(AbstractActivity mFragmentActivity,String key) {
		SearchMusicFragment fragment = new SearchMusicFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY, key);
		fragment.setArguments(bundle);
		mFragmentActivity.addFragmentAddStack(fragment, R.id.main);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The list can be seeded from a serializable list stored under "key", which differs from
		// KEY. Lancher stores none, so it normally starts as a new empty list.
		mRingBeans = (ArrayList<MediaBean>) getArguments().getSerializable(
				"key");
		if (mRingBeans == null) {
			mRingBeans = new ArrayList<MediaBean>();
		}
		keyWord = getArguments().getString(KEY);
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.fg_search_music,container, false);
	}

	@Override
	public void initData() {
		mRingAdapt = new RingAdapt(getMainActivity(), R.layout.ring_item_content,
				mRingBeans);
		mListView.setAdapter(mRingAdapt);
		// Binds the adapter to mRingBeans, then starts the first fetch through the inherited
		// initData(false). mListView must already be set by initView.
		initData(false);
	}

	@Override
	public void initListener() {
		// Keeps the inherited listeners and adds the back button.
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
		textView1 = (TextView) view.findViewById(R.id.title_text1);
		textView2 = (TextView) view
				.findViewById(R.id.title_text2);
		textView3 = (TextView) view
				.findViewById(R.id.title_text3);
		textView1.setText("热门歌曲");
		textView2.setVisibility(View.GONE);
		textView3.setVisibility(View.GONE);
		backLayout= (LinearLayout) view.findViewById(R.id.back_layout);
		titleLayout= (LinearLayout) view.findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.VISIBLE);
		mPullToTopRefreshListView = (PullToTopRefreshListView) view
				.findViewById(R.id.ringslist);
		mListView = mPullToTopRefreshListView.getRefreshableView();
		mListView.setScroll(false);

	}



	@Override
	protected void initHeadView(View view) {
		
	}

	@Override
	protected BaseRequestParams getRequestParams() {
		BaseRequestParams params = new BaseRequestParams();
		params.put("imageStyle",
				"@100w_100h_1e_1c.jpg");
		params.put("key", keyWord);
		// Each call uses up one page number. With page at 1 this sends "1" and leaves page at 2,
		// so build the params only once per request.
		params.put("page", ""
				+ (page++) );
		return params;
	}

	@Override
	protected String getRequestUrl() {
		return Config.GET_SEARCH_KMUSIC_URL();
	}

	@Override
	protected ArrayList<MediaBean> parseT(String response)
			throws Exception {
		return MediaBean
				.getRingBeansBeans(response);
	}

	@Override
	protected void playRecord(MediaBean mediaBean) {
		// Reports the play with the track's type and id.
		getMainActivity()
				.addPlayNum(mediaBean.type, mediaBean.id,"");
	}
	@Override
	public void startCrop(MediaBean track) {
		// A failed editor launch is logged and swallowed, so the list screen stays as it was.
		try {
			TalmeRiaActivity.lancher(getMainActivity(), track, null);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
			e.printStackTrace();
		}
	}
	
}
