/*
 * Builds the user's personal page: a header with name, sex icon and avatar, four selectable rows
 * that open other screens, and a paged list of media items that the RingOnlineFragment base loads
 * using the URL, parameters and parser supplied here. initView binds the views. initData then sets
 * the adapter, fills the header from the application's current user and calls initData(false) to
 * start the list load. tipNull and tipNoNull show or hide an empty-list notice. Listeners in
 * initListener highlight the chosen row, open screens and re-run initData after a login or a
 * profile change.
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
import android.widget.Toast;

import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.DensityTools;
import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.model.UserBean;
import com.talmeria.ui.AutoScrollTextView;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.ui.shapeimageview.CircularImageView;
import com.talmeria.util.Config;

import java.io.File;
import java.util.ArrayList;

public class PersonalFragment extends RingOnlineFragment<MediaBean> {
	/**头像*/
	private CircularImageView mUserRoundedImageView;
	public  static final String KEY="reckey";
	private AutoScrollTextView mName;
	private ImageView mSex;
	private TextView mWorks,mLocal,mDown,mCollect;
	/**
	 * Filled by initData from the application's current user; null means nobody is logged in, and
	 * the collection row reads it to decide between opening the screen and showing a toast.
	 */
	UserBean userBean;
	LinearLayout mPersonWorksLayout,mPersonLocalLayout,
			mPersonDownLayout,mPersonCollectionLayout;
	private RelativeLayout mLayout;
	private LinearLayout backLayout;
	private TextView titleTextView1,tipsInfoView1,tipsInfoView2;
	private RelativeLayout tipsLayout;
	public PersonalFragment() {

	}

	/**
	 * Pushes a fresh instance onto the activity's back stack in the main_root container.
	 */
	public static void Lancher(AbstractActivity act, RecAlbumBean mRecAlbumBean){
		final PersonalFragment mFragment = new PersonalFragment();
		act.addFragmentAddStack(mFragment, R.id.main_root);
	}
	@Override
	public String getPageName() {
		return null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.fg_personal, container, false);
	}

	@Override
	public void initView(View view) {

		// These assign base-class fields; initData calls setAdapter on mListView, so initView must
		// run first.
		mPullToTopRefreshListView = (PullToTopRefreshListView) view
				.findViewById(R.id.person_ringslist);

		mListView = mPullToTopRefreshListView.getRefreshableView();

		mName = (AutoScrollTextView) view.findViewById(R.id.textView1);
		mWorks = (TextView) view.findViewById(R.id.textView5);
		mLocal = (TextView) view.findViewById(R.id.textView2);
		mDown = (TextView) view.findViewById(R.id.textView3);
		mCollect = (TextView) view.findViewById(R.id.textView4);

		mLayout = (RelativeLayout) view.findViewById(R.id.mtitle_layout);
		mLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));

		backLayout=(LinearLayout) view.findViewById(R.id.back_layout);
		titleTextView1=(TextView) view.findViewById(R.id.title_text1);
		mPersonWorksLayout=(LinearLayout) view.findViewById(R.id.person_works_layout);
		// The works row starts highlighted, while the other rows keep the colour set in the
		// layout.
		mPersonWorksLayout.setBackgroundColor(getResources().getColor(R.color.GRAY_1));
		mPersonLocalLayout=(LinearLayout) view.findViewById(R.id.person_local_layout);
		mPersonDownLayout=(LinearLayout) view.findViewById(R.id.person_down_layout);
		mPersonCollectionLayout=(LinearLayout) view.findViewById(R.id.person_collection_layout);
		titleTextView1.setText("我的音乐");
		mUserRoundedImageView = (CircularImageView) view
				.findViewById(R.id.user_icon);
		mSex = (ImageView) view.findViewById(R.id.imageView2);

		tipsLayout=(RelativeLayout)view.findViewById(R.id.tips_layout);
		tipsInfoView1 = (TextView) view.findViewById(R.id.tips_text1);
		tipsInfoView1.setText("还没数据哦！");
		tipsInfoView2= (TextView) view.findViewById(R.id.tips_text2);
		tipsInfoView2.setVisibility(View.GONE);

	}


	@Override
	public void initData() {


		// The adapter wraps the base's mRingBeans list, so items the base adds to that list are
		// what the list view shows.
		mRingAdapt = new RingAdapt(getMainActivity(),
				R.layout.ring_item_content, mRingBeans);
		mListView.setAdapter(mRingAdapt);

		// A null user is treated as logged out in every branch below.
		userBean = getMainActivity().getmApplication().getUser_2();
		if (userBean != null) {
			mName.setVisibility(View.VISIBLE);
			mSex.setVisibility(View.VISIBLE);
			mName.setText(userBean.description);

			// Values other than "female" and "male" leave the sex icon as the layout set it.
			if (userBean.sex.equals("female")) {
				mSex.setImageResource(R.drawable.musiccrop_woman);
			} else if (userBean.sex.equals("male")) {
				mSex.setImageResource(R.drawable.musiccrop_man);
			}
			// 75 dp converted to pixels, so at a density of 2 this gives 150, used as both width
			// and height for the avatar decode.
			int dimen = DensityTools.dipToPx(getMainActivity(), 75.0F);

			// The decoded avatar is cached in the app cache directory under the user's cacheKey.
			BaseImageRequest requestParams = new BaseImageRequest(new File(
					getMainActivity().getCacheDir(), userBean.cacheKey));
			requestParams.setSize(dimen, dimen);// 缩放大小
			requestParams.setCompressFormat(Bitmap.CompressFormat.JPEG);
			requestParams.setUrl(userBean.headUrl);
			getMainActivity().getOnlineImageFetcher().loadImage(requestParams,
					mUserRoundedImageView);

		} else {
			mName.setText("未登录");
			mName.setTextColor(getResources()
					.getColor(R.color.text_yellow));
			mSex.setVisibility(View.GONE);
		}

		// The list load starts only after the header is filled.
		initData(false);
	}

	@Override
	protected void initHeadView(View mHeadContentView) {

	}

	@Override
	protected BaseRequestParams getRequestParams() {
		BaseRequestParams params = new BaseRequestParams();
		params.put("imageStyle", "@100w_100h_1e_1c.jpg");
		UserBean user = getMainActivity().getmApplication().getUser_2();
		if (user != null) {
			// userId is sent only when a user is logged in; otherwise the request goes out without
			// it.
			params.put("userId", user.id);
		}
		// Post-increment sends the current page and then advances it, so if page is 1 this request
		// carries "1" and the next call sends "2".
		params.put("page", page++ + "");
		return params;
	}

	@Override
	protected String getRequestUrl() {
		return Config.GET_UPLOADED_LIST_URL();
	}

	@Override
	protected ArrayList<MediaBean> parseT(String source) throws Exception {
		return MediaBean.getOriginRingBeansBeans(source);
	}

	@Override
	public void startCrop(MediaBean mRingBean) {
		// A failure to open the editor is logged and swallowed, so the list stays usable.
		try {
			TalmeRiaActivity.lancher(getMainActivity(), mRingBean, null);

		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
			e.printStackTrace();
		}
	}
	@Override
	protected void playRecord(MediaBean mMediaBean){
		getMainActivity().addPlayNum(mMediaBean.type, mMediaBean.id, "");
	}

	@Override
	protected void tipNoNull() {
		super.tipNoNull();
		// Hides the empty-list notice once data is present.
		tipsLayout.setVisibility(View.GONE);
	}

	@Override
	protected void tipNull() {
		super.tipNull();
		// Shows the empty-list notice when the list has no items.
		tipsLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void initListener() {
		super.initListener();
		backLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getMainActivity().removeFragment();
			}

		});
		mWorks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each row's handler opens its screen, sets its own row to GRAY_1 and the other
				// three to bg_black1, so only one row looks selected at a time.
				UserWorksFragment.lancher(getMainActivity());
				mPersonWorksLayout.setBackgroundColor(getResources().getColor(R.color.GRAY_1));
				mPersonLocalLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
				mPersonDownLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
				mPersonCollectionLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
			}
		});
		mLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MedialLocalFragment.lancher(getMainActivity());
				mPersonLocalLayout.setBackgroundColor(getResources().getColor(R.color.GRAY_1));
				mPersonWorksLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
				mPersonDownLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
				mPersonCollectionLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
			}
		});
		mDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaDownloadFragment.Lancher(getMainActivity());
				mPersonDownLayout.setBackgroundColor(getResources().getColor(R.color.GRAY_1));
				mPersonWorksLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
				mPersonLocalLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
				mPersonCollectionLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
			}
		});
		mCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPersonCollectionLayout.setBackgroundColor(getResources().getColor(R.color.GRAY_1));
				mPersonWorksLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
				mPersonLocalLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
				mPersonDownLayout.setBackgroundColor(getResources().getColor(R.color.bg_black1));
				// Uses the userBean cached by the last initData rather than re-reading the
				// application's user; 0 is Toast.LENGTH_SHORT.
				if (userBean != null) {
					getMainActivity().replaceFragment(new CollectionMainFragment(), R.id.viewpager);
				}else {
					Toast.makeText(context, "还没登录哦，赶紧去登录吧！",0).show();
				}

			}
		});

		mUserRoundedImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the current user at click time, so a login made elsewhere is seen here
				// even before initData runs again.
				UserBean mUserBean = getMainActivity().getmApplication()
						.getUser_2();// 查看自己的主页
				if (mUserBean == null) {
					LoginFragment mLoginFragment = new LoginFragment();
					mLoginFragment
							.setUpdateListener(new LoginFragment.UpdateListener() {

								@Override
								public void update() {
									// After a successful login, the login screen is removed and
									// initData rebuilds the adapter, refreshes the header and
									// reloads the list.
									getMainActivity().removeFragment();
									initData();
								}
							});
					getMainActivity().addFragmentAddStack(mLoginFragment, R.id.main);

				} else {
					UserInfoFragment mFragment = new UserInfoFragment();
					Bundle bundle = new Bundle();
					// The logged-in user is passed to the profile screen under "AKEY".
					bundle.putSerializable("AKEY", mUserBean);
					mFragment.setArguments(bundle);
					mFragment.setListener(new UserInfoFragment.ChangeInfoListener(){

						@Override
						public void changeInfo() {
							// Edits made on the profile screen refresh this page through a full
							// initData.
							initData();
						}

					});
					getMainActivity().addFragmentAddStack(mFragment);
				}
			}
		});
	}
}
