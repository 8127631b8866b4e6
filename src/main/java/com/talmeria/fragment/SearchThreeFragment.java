/*
 * Shows a paged list of search results for one keyword on top of the RingOnlineFragment list base.
 * Lancher stores the keyword in the arguments and pushes the fragment onto the activity's back
 * stack inside R.id.main, and onCreate reads it back. initData attaches a RingAdapt over
 * mRingBeans and calls initData(false) to load. The request hooks supply the URL, the query
 * parameters (keyword and page counter) and the parser that turns a response into MediaBean items.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoro.libary.http.RequestParams;
import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.util.ArrayList;

/**
 * 搜索结果
 */
public class SearchThreeFragment extends RingOnlineFragment<MediaBean> {
	/**
	 * Argument key under which Lancher stores the search keyword and onCreate reads it back.
	 */
	public static final String KEY = "reckey";
	private String keyWord;
	private TextView textView1, textView2, textView3;
	private LinearLayout backLayout, titleLayout;

	public static void Lancher(AbstractActivity startActivity, String recommendKey) {
		SearchThreeFragment fragment = new SearchThreeFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY, recommendKey);
		fragment.setArguments(bundle);
		startActivity.addFragmentAddStack(fragment, R.id.main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment must be created through Lancher, since getArguments() is otherwise null and
		// this line throws; the keyword is assigned before super.onCreate so anything the base
		// onCreate starts already sees it.
		keyWord = getArguments().getString(KEY);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.fg_search_three, container, false);
	}

	@Override
	public void initView(View view) {
		textView1 = (TextView) view.findViewById(R.id.title_text1);
		textView2 = (TextView) view.findViewById(R.id.title_text2);
		textView3 = (TextView) view.findViewById(R.id.title_text3);
		// Only the first title slot is used, with fixed text; the other two are hidden.
		textView1.setText("第三方数据");
		textView2.setVisibility(View.GONE);
		textView3.setVisibility(View.GONE);

		backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.VISIBLE);

		mPullToTopRefreshListView = (PullToTopRefreshListView) view.findViewById(R.id.ringslist);
		mListView = mPullToTopRefreshListView.getRefreshableView();
		mListView.setScroll(false);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public void initListener() {
		// The base listeners are attached first, then the back area pops this fragment.
		super.initListener();
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().removeFragment();
			}
		});
	}

	@Override
	protected void playRecord(MediaBean item) {
		// Records a play from the item's type and id, with an empty third argument.
		getMainActivity().addPlayNum(item.type, item.id, "");
	}

	@Override
	protected void initHeadView(View headerView) {

	}

	@Override
	public void initData() {
		// The adapter wraps the shared mRingBeans list, so it must exist before initData(false)
		// starts the first load.
		mRingAdapt = new RingAdapt(getMainActivity(), R.layout.ring_item_content, mRingBeans);
		mListView.setAdapter(mRingAdapt);
		initData(false);
	}

	@Override
	public void startCrop(MediaBean item) {
		// A failed launch is only logged, so the list stays on screen.
		try {
			TalmeRiaActivity.lancher(getMainActivity(), item, null);
		}
		catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
			e.printStackTrace();
		}
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put("imageStyle", "@100w_100h_1e_1c.jpg");
		params.put("key", keyWord);
		// Post-increment sends the current page and then advances it: with page at 1 the request
		// carries "1" and page becomes 2, so each call to this method asks for the next page.
		params.put("page", page++ + "");// 页码
		return params;
	}

	@Override
	protected String getRequestUrl() {
		return Config.GET_SEARCH_KTHREE_URL();
	}

	@Override
	protected ArrayList<MediaBean> parseT(String response) throws Exception {
		return MediaBean.getThreeDataBeans(response);
	}
}
