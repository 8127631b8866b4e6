/*
 * Shows paged album search results for one keyword in a pull-to-refresh list that also loads more
 * at the bottom. Lancher stores the keyword in the arguments, and onCreate reads it back. initData
 * binds the adapter to the shared recAlbumBeans list and fetches the first page. A refresh
 * restarts at page 1 and replaces the rows, while load-more appends. The list view's tag holds
 * "false" once a page comes back empty.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.adapter.RecommendAlbumAdapt;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.pulltorefresh.PullToRefreshBase;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchAlbumFragment extends AbstarctMainFragment {

	PullToTopRefreshListView mPullToTopRefreshListView;
	LoadMoreListView mListView;
	/**
	 * Next page to request. Each request sends the current value and then advances it, so after
	 * the first load it is 2.
	 */
	protected int page = 1;
	ArrayList<RecAlbumBean> recAlbumBeans = new ArrayList<RecAlbumBean>();
	RecommendAlbumAdapt mAlbumAdapt;
	public static final String KEY = "reckey";
	private String keyWord;

	@Override
	public String getPageName() {
		return null;
	}

	/**
	 * onCreate depends on the bundle built here, because it reads the keyword back from
	 * getArguments().
	 */
	public static void Lancher(AbstractActivity mFragmentActivity, String key) {
		SearchAlbumFragment fragment = new SearchAlbumFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY, key);
		fragment.setArguments(bundle);
		mFragmentActivity.addFragmentAddStack(fragment, R.id.main_root);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		keyWord = getArguments().getString(KEY);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.fg_search_album, container, false);
	}

	@Override
	public void initData() {
		mAlbumAdapt = new RecommendAlbumAdapt(
				getMainActivity(),R.layout.album_item, recAlbumBeans);
		// mListView is only set in initView, so that must run first. The adapter wraps
		// recAlbumBeans itself, so later edits to that list appear after notifyDataSetChanged.
		mListView.setAdapter(mAlbumAdapt);
		initData(false);
	}

	@Override
	public void initListener() {
		mPullToTopRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LoadMoreListView>() {
					// 刷新
					@Override
					public void onRefresh(
							PullToRefreshBase<LoadMoreListView> refreshView) {
						page = 1;
						// Drops the end-of-results marker so load-more can fetch again after the
						// refresh.
						mListView.setTag(null);
						initData(true);
					}

				});

		// 加载更多
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Once an empty page has marked the end, this only stops the spinner and sends no
				// request.
				if (mListView.getTag() != null
						&& mListView.getTag().equals("false")) {
					mListView.onLoadMoreComplete();
				} else {
					initData(false);
				}
			}
		});

	}

	@Override
	public void initView(View view) {
		mPullToTopRefreshListView = (PullToTopRefreshListView) view
				.findViewById(R.id.ringslist);
		mListView = mPullToTopRefreshListView.getRefreshableView();
	}

	@Override
	protected void initHeadView(View view) {

	}

	protected void initData(final boolean pullToRefresh) {
		BaseRequestParams params = new BaseRequestParams();
		// Post-increment: with page at 3 the request sends "3" and page becomes 4 before any reply
		// arrives.
		params
				.put("page", ""
						+ (page++));
		params.put("imageStyle", getMainActivity()
				.getAlbumSize());
		params.put("key", keyWord);
		getMainActivity().getClient().get(context,
				Config.GET_SEARCH_KALBUM_URL(), params,
				new TypedResponseHandler<ArrayList<RecAlbumBean>>() {

					@Override
					protected ArrayList<RecAlbumBean> parseResponse(
							String response) throws Throwable {
						return RecAlbumBean.getRecAlbumBeans(response);
					}

					@Override
					public void onFinish() {
						mListView.onLoadMoreComplete();
						mPullToTopRefreshListView.onRefreshComplete();
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
                                          String rawResponse, ArrayList<RecAlbumBean> pageBeans) {
						// Skips the update if the host activity is gone by the time the reply
						// comes.
						if (getMainActivity() == null) {
							return;
						}
						if (pageBeans == null
								|| pageBeans.size() == 0) {
							// An empty or missing page marks the end of results. On a refresh this
							// returns before the clear, so the earlier rows stay.
							mListView.setTag("false");
							return;
						}
						// A refresh replaces the rows; load-more appends to them.
						if (pullToRefresh) {
							recAlbumBeans.clear();
						}
						recAlbumBeans
								.addAll(pageBeans);
						mAlbumAdapt.notifyDataSetChanged();
					}

					// The page did not come: the next load asks for it again. onFinish still
					// clears the spinners.
					@Override
					public void onFailure(int statusCode,
                                          Header[] headers,
                                          Throwable throwable, String rawResponse,
                                          ArrayList<RecAlbumBean> pageBeans) {
						page--;
					}

					@Override
					public void onStart() {
						super.onStart();
					}

				});
	}

}
