/*
 * Shows the users followed by the user passed in the arguments, as a list that loads one server
 * page at a time. onCreate reads that user from the arguments, initView finds the views, and
 * initData binds the adapter to mUserBeans and requests the first page. Each later page is
 * requested by the list's load-more callback until an empty page sets the list tag to "false".
 * Leaving through the back button or canBack first calls the optional UpdateAttentionListener.
 * Avatar requests made while the fragment is not visible are queued in preLoadImage and run by
 * fristLoad once it becomes visible.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.ui.RecyclingImageView;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.adapter.AllUserFavListAdapt;
import com.talmeria.model.UserBean;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.shapeimageview.CircularImageView;
import com.talmeria.util.Config;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 我的关注页面
 */
public class AttentionUsersFragment extends AbstarctMainFragment {

	/**
	 * Its id is sent with every page request and its attentionCount fills the title.
	 */
	private UserBean mUserBean;
	public static final String KEY = "AKEY";
	LoadMoreListView mListView;
	/**
	 * This is held only in the field, not in the arguments, so it is null on an instance the
	 * framework recreates from its arguments.
	 */
	UpdateAttentionListener updateListener;
	private LinearLayout backLayout;
	private TextView titleView1;

	public UpdateAttentionListener getUpdateListener() {
		return updateListener;
	}

	public void setUpdateListener(UpdateAttentionListener updateListener) {
		this.updateListener = updateListener;
	}

	public static AttentionUsersFragment getFragment(UserBean bean,
			UpdateAttentionListener updateListener) {
		AttentionUsersFragment dFragment = new AttentionUsersFragment();
		Bundle b = new Bundle();
		b.putSerializable(KEY, bean);
		dFragment.setArguments(b);
		dFragment.setUpdateListener(updateListener);
		return dFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a UserBean under KEY, as getFragment stores it.
		mUserBean = (UserBean) getArguments().get(KEY);

	}

	@Override
	protected void initHeadView(View v) {

	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {

		return this.inflater.inflate(R.layout.fg_fav_pager, container, false);
	}

	@Override
	public void initView(View v) {
		mListView = (LoadMoreListView) v.findViewById(R.id.fd_favlist);
		backLayout = (LinearLayout) v.findViewById(R.id.back_layout);
		titleView1 = (TextView) v.findViewById(R.id.title_text1);

	}

	@Override
	public void initListener() {
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The tag "false" means an empty page was already received, so the footer is
				// closed without another request.
				if (mListView.getTag() != null
						&& mListView.getTag().equals("false")) {
					mListView.onLoadMoreComplete();
					return;
				}
				loadData();
			}

		});
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called before the fragment is removed, so the caller can refresh
				// its own view.
				if (updateListener != null) {
					updateListener.update();
				}
				getMainActivity().removeFragment();
			}
		});
	}

	@Override
	public boolean canBack() {
		// Does the same notification as the back button when the system back action reaches this
		// fragment.
		if (updateListener != null) {
			updateListener.update();
		}
		return super.canBack();
	}

	@Override
	public void initData() {
		// The adapter shares mUserBeans, so rows appended by loadData appear after
		// notifyDataSetChanged.
		mAdapt = new AllUserFavListAdapt(context, R.layout.fg_fav_item,
				mUserBeans);
		mAdapt.setItemLinster(new AllUserFavListAdapt.FavItemLinster() {

			@Override
			public void loadImage(com.synoro.libary.image.ImageRequest request, CircularImageView imageView) {
				loadBitmap(imageView, request);

			}
		});
		mListView.setAdapter(mAdapt);
		updateFav();
		loadData();
	}

	/**
	 * This is the number of the next page to request, starting at 1.
	 */
	protected int page = 1;
	final ArrayList<UserBean> mUserBeans = new ArrayList<UserBean>();
	AllUserFavListAdapt mAdapt;

	final void loadData() {
		BaseRequestParams params = new BaseRequestParams();
		params.put("userId", mUserBean.id);
		// The post-increment sends the current number and advances it: the first call sends "1"
		// and leaves page at 2.
		params.put("page", "" + page++);
		getAsyncHttpClient().get(context, Config.GET_ATTENTION_LIST_URL(),
				params, new TypedResponseHandler<ArrayList<UserBean>>() {

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers, String rawJsonData,
							ArrayList<UserBean> response) {
						// If the fragment is no longer attached to an activity, the result is
						// dropped.
						if (getMainActivity() == null)
							return;
						// An empty or missing page ends paging for this list.
						if (response == null || response.size() == 0) {
							mListView.setTag("false");
						} else {
							mUserBeans.addAll(response);
							mAdapt.notifyDataSetChanged();
						}
					}

					@Override
					public void onFinish() {
						// This runs after both success and failure, so the load-more footer always
						// closes.
						mListView.onLoadMoreComplete();
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							Throwable throwable, String errorResponse,
							ArrayList<UserBean> response) {
						// Rolls back the increment so a retry asks for the same page: if page 3
						// fails, page returns from 4 to 3.
						page--;
					}

					@Override
					protected ArrayList<UserBean> parseResponse(String result)
							throws Throwable {
						return UserBean.getAllUserBeans(result);
					}
				});
	}

	public void updateFav() {
		// The count comes from mUserBean, not from the number of rows loaded.
		titleView1.setText("已关注 " + mUserBean.attentionCount + " 人");
	}

	interface UpdateAttentionListener {
		void update();
	}

	@Override
	public com.synoro.libary.d.BaseAsyncHttpClient getAsyncHttpClient() {
		return getMainActivity().getClient();
	}

	@Override
	public MainActivity getMainActivity() {

		return (MainActivity) getActivity();
	}

	@Override
	public String getPageName() {
		return null;
	}

	/**
	 * Pending avatar requests are kept per view while the fragment is hidden; a later request for
	 * the same view replaces the earlier one, and the weak keys do not keep views alive.
	 */
	private final WeakHashMap<RecyclingImageView, BaseImageRequest> preLoadImage = new WeakHashMap<RecyclingImageView, BaseImageRequest>();

	final void loadBitmap(RecyclingImageView imageView, BaseImageRequest request) {
		if (getUserVisibleHint()) {
			getMainActivity().getOnlineImageFetcher().loadImage(request, imageView);
		} else {
			preLoadImage.put(imageView, request);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Queued requests are run before the superclass records the new hint.
		if (isVisibleToUser) {
			fristLoad();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void fristLoad() {
		for (RecyclingImageView imageView : preLoadImage.keySet()) {
			getMainActivity()
					.getOnlineImageFetcher()
					.loadImage(preLoadImage.get(imageView), imageView);
		}
		// Clearing stops the same requests from running again on the next visibility change.
		preLoadImage.clear();
	}

	@Override
	public void onDestroy() {
		preLoadImage.clear();
		super.onDestroy();
	}
}
