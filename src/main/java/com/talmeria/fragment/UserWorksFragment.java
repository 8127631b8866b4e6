/*
 * Lists media items fetched page by page from the uploaded-list URL. When userBean is set, a
 * header shows a user's description, sex icon and round avatar. The RingOnlineFragment base drives
 * loading: getRequestParams builds each page's parameters, getRequestUrl gives the address, and
 * parseT turns the JSON into MediaBean items that RingAdapt displays. tipNull and tipNoNull show
 * or hide an empty-list notice, and the back area removes the fragment from MainActivity.
 */
package com.talmeria.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.DensityTools;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.model.UserBean;
import com.talmeria.ui.AutoScrollTextView;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.ui.shapeimageview.CircularImageView;
import com.talmeria.util.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * @Description: 我的作品
 */
public class UserWorksFragment extends RingOnlineFragment<MediaBean> {

	// features
	private UserBean userBean;
	// view
	private LinearLayout backLayout;// 返回按钮
	private TextView titleTextView1;
	private TextView tipsInfoView1;
	private TextView tipsInfoView2;
	private RelativeLayout tipsLayout;

	private AutoScrollTextView mName;
	private ImageView mSex;
	private RelativeLayout mLayout;
	
	private CircularImageView mUserRoundedImageView;

	/**
	 * Puts a fresh instance in place of whatever MainActivity shows in the view pager container.
	 */
	public static void lancher(MainActivity context) {
		context.replaceFragment(new UserWorksFragment(), R.id.viewpager);
	}

	public UserWorksFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	public static final String KEY = "reckey";

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater
				.inflate(R.layout.user_works_detail, container, false);
	}

	/**
	 * The adapter is attached before initData(false) runs, so loaded items have somewhere to go.
	 * The header is filled only when userBean is non-null. A sex of "female" or "male" picks an
	 * icon, and any other value leaves the image unchanged.
	 */
	@Override
	public void initData() {
		mRingAdapt = new RingAdapt(getMainActivity(),
				R.layout.ring_item_content, mRingBeans);
		mListView.setAdapter(mRingAdapt);
		if (userBean != null) {
			mName.setText(userBean.description);
			if (userBean.sex.equals("female")) {
				mSex.setImageResource(R.drawable.musiccrop_woman);
			} else {
				if (userBean.sex.equals("male")) {
					mSex.setImageResource(R.drawable.musiccrop_man);
				}

			}
			// The avatar is a 75dp square converted to pixels, cached as JPEG in the activity
			// cache directory under the user's cacheKey.
			int size = DensityTools.dipToPx(getMainActivity(), 75.0F);
			BaseImageRequest request = new BaseImageRequest(
					new File(getMainActivity().getCacheDir(), userBean.cacheKey));
			request.setSize(size, size);
			request.setCompressFormat(Bitmap.CompressFormat.JPEG);
			request.setUrl(userBean.headUrl);
			getMainActivity().getOnlineImageFetcher()
					.loadImage(request, mUserRoundedImageView);
		}

		initData(false);

	}

	@Override
	protected void initHeadView(View view) {

	}

	@Override
	public void initListener() {
		super.initListener();
		backLayout.setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void initView(View view) {
		// mListView is the inner list of the pull-to-refresh view, and initData needs it to set
		// the adapter.
		mPullToTopRefreshListView = (PullToTopRefreshListView) view
				.findViewById(R.id.works_ringslist);
		mListView = mPullToTopRefreshListView.getRefreshableView();
		backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		titleTextView1 = (TextView) view.findViewById(R.id.title_text1);
		tipsLayout = (RelativeLayout) view.findViewById(R.id.tips_layout);
		tipsInfoView1 = (TextView) view.findViewById(R.id.tips_text1);
		tipsInfoView1.setText("还没数据哦！");
		tipsInfoView2 = (TextView) view.findViewById(R.id.tips_text2);
		tipsInfoView2.setVisibility(View.GONE);
	}

	@Override
	protected com.synoro.libary.d.BaseRequestParams getRequestParams() {
		com.synoro.libary.d.BaseRequestParams params = new com.synoro.libary.d.BaseRequestParams();
		params.put("imageStyle", "@100w_100h_1e_1c.jpg");
		// The user id comes from the application's stored user through getUser_2, not from
		// userBean; when that user is null, no userId is sent.
		UserBean user = getMainActivity().getmApplication().getUser_2();
		if (user != null) {
			params.put("userId", user.id);
		}
		// Post-increment sends the current page and then advances it. For example, if page is 1,
		// "1" is sent and the field becomes 2 for the next request.
		params.put("page", page++ + "");
		return params;
	}

	@Override
	protected String getRequestUrl() {
		return Config.GET_UPLOADED_LIST_URL();
	}

	@Override
	protected ArrayList<MediaBean> parseT(String json) throws Exception {
		return MediaBean.getOriginRingBeansBeans(json);
	}

	/**
	 * Opens the editor activity for the item; any exception is logged and dropped, so the list
	 * stays on screen.
	 */
	@Override
	public void startCrop(MediaBean info) {
		try {
			TalmeRiaActivity.lancher(getMainActivity(), info, null);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
			e.printStackTrace();
		}
	}

	@Override
	protected void playRecord(MediaBean info) {
		// Only records a play through the activity, with the item's type and id and an empty third
		// argument.
		getMainActivity().addPlayNum(info.type, info.id, "");

	}

	/**
	 * Hides the empty-list notice once the list has items.
	 */
	@Override
	protected void tipNoNull() {
		super.tipNoNull();
		tipsLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the empty-list notice when no items were loaded.
	 */
	@Override
	protected void tipNull() {
		super.tipNull();
		tipsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Back goes through MainActivity.removeFragment instead of popping the back stack here.
	 */
	static class BackClickListener implements android.view.View.OnClickListener {

		final UserWorksFragment fragment;

		public void onClick(View view)
		{
			fragment.getMainActivity().removeFragment();
		}

		BackClickListener(UserWorksFragment fragment)
		{
			super();
			this.fragment = fragment;
		}
	}
}
