/*
 * Shows one recommended album: a list of its media items, a header with the cover, title, volume,
 * intro and crop count, and a footer carousel of related albums. The parent class loads the list
 * through getRequestUrl, getRequestParams and parseT. initView looks up the views and attaches the
 * header and footer, then initData builds the adapter, fills the header and requests the footer
 * data. When the related albums arrive, InitViewPager builds one page and one dot per album and
 * starts a background thread; every 3 seconds that thread posts a page index to viewHandler, which
 * turns the pager on the main thread. Tapping the like icon flips the album's favourite state at
 * once, posts an add or delete request, and flips it back if the request fails.
 */
package com.talmeria.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.DensityTools;
import com.synoro.libary.ui.RecyclingImageView;
import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.activity.MainActivity;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.activity.VideoPlayerActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.ContentBean;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.model.UserBean;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

public class RecommendDetailFragment extends RingOnlineFragment<MediaBean> {
	/**
	 * Footer carousel found in createFooterData; viewHandler and the auto-paging thread both drive
	 * it.
	 */
	ViewPager advPager;
	
	
	/**
	 * 点缀线
	 */
	private LinearLayout group;

	/**
	 * 装载点缀线的ImageView数组
	 */
	private ImageView[] imageViews;

	

	/**
	 * False while a finger is down or moving on the carousel and true otherwise; the paging loop
	 * posts pages only while it is true.
	 */
	volatile boolean isContinue = true;
	/** The paging loop of the shown related albums; it ends when another takes its place. */
	volatile Thread pagingThread;
	/**
	 * Index of the next carousel page to show. The paging thread writes it in whatOption and the
	 * main thread writes it in onPageSelected, so it is atomic.
	 */
	AtomicInteger what = new AtomicInteger(0);

	private TextView cropWork, titleTextView1, titleTextView2, titleTextView3;
	private LinearLayout backLayout;
	LinearLayout titleLayout;
	RelativeLayout shareLayout;
	private ImageView backView, shareView, likeView, videotip, videoPlay;
	private View headTView, footView, rootView;
	
	// 弹幕所用的颜色
		private int[] DanMuColor = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN,
				Color.LTGRAY, Color.GRAY, Color.YELLOW, Color.WHITE, Color.BLACK };

		private float[] DanMuTextSize = { 25, 26, 27, 28, 30, 32, 34, 36, 38 };

	/**
	 * Argument key for the RecAlbumBean; initListener passes the same "reckey" literal to
	 * CropedProductionFragment.
	 */
	public final static String KEY = "reckey";
	RecAlbumBean mRecAlbumBean;

	
	/**
	 * Puts the album into a new instance's arguments under KEY and pushes it on the activity's
	 * back stack. Footer pages also call this to open a related album, so detail pages can stack
	 * on one another.
	 */
	public static void Lancher(AbstractActivity activity, RecAlbumBean recbean) {
		RecommendDetailFragment myRecFragment = new RecommendDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY, recbean);
		myRecFragment.setArguments(bundle);
		activity.addFragmentAddStack(myRecFragment);
	}

	// 自动翻页：切换到消息中给出的页
	final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what holds the page index. The handler binds to the looper of the thread that
			// builds the fragment, so setCurrentItem runs there and not on the paging thread.
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
			// The album is read before super.onCreate so it is already set when the parent's
			// onCreate runs; initData reads it again.
			mRecAlbumBean = (RecAlbumBean) getArguments().getSerializable(KEY);
		super.onCreate(savedInstanceState);
	}

	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, so the caller attaches the returned view to container.
		rootView = (View) this.inflater.inflate(R.layout.fg_album_recommend_detail1, container, false);
		return rootView;
	}

	@Override
	public void initData() {
		mRecAlbumBean = (RecAlbumBean) getArguments().getSerializable(KEY);
		// createHeadData and createFooterData use headTView, footView and likeView, which initView
		// looks up, so initView must have run first.
		mRingAdapt = new RingAdapt(getMainActivity(), R.layout.ring_item_content, mRingBeans);
		createHeadData(headTView);
		createFooterData(footView);
		mListView.setAdapter(mRingAdapt);
		initData(false);
		
		// TextUtils.isEmpty treats null and "" alike; in both cases the video badge and play
		// button are hidden and no click listener is set.
		if (TextUtils.isEmpty(mRecAlbumBean.videoUrl)) {
			videotip.setVisibility(View.GONE);
			videoPlay.setVisibility(View.GONE);
		} else {

			videotip.setVisibility(View.VISIBLE);
			videoPlay.setVisibility(View.VISIBLE);
			videoPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VideoPlayerActivity.lanch(getMainActivity(), mRecAlbumBean.videoUrl);
				}
			});
		}
	}

	private void loadListeneringDanmu() {
	}

	@Override
	protected void initHeadView(View v) {
	}

	@Override
	public void initListener() {
		super.initListener();
		cropWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CropedProductionFragment cf = new CropedProductionFragment();
				cf.setListener(new CropedProductionFragment.CropListener() {
					
					@Override
					public void cropSelect() {
						mListView.setSelection(2);
					}
				}); 
				Bundle b = new Bundle();
				// Same literal as KEY, so the crop page reads the album the same way this fragment
				// does.
				b.putSerializable("reckey", mRecAlbumBean);
				cf.setArguments(b);
				// The crop page goes into the R.id.main container, not the activity's default one.
				getMainActivity().addFragmentAddStack(cf, R.id.main);
			}
		});

		// One listener serves both the back icon and the back layout; it removes the top fragment.
		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().removeFragment();
			}
		};
		backView.setOnClickListener(onclick);
		backLayout.setOnClickListener(onclick);
		
		// This page turns off both load-more and pull-to-refresh on the list.
		mListView.setOnLoadMoreListener(null);
		mPullToTopRefreshListView.setPullToRefreshEnabled(false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int scrolledY = 1;
			int firstVisibleItem ;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a touch scroll swaps the share bar for the title bar. The share bar
				// returns only when scrolling stops with item 0, the header, first visible;
				// firstVisibleItem is the last value onScroll recorded.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					shareLayout.setVisibility(View.GONE);
					titleLayout.setVisibility(View.VISIBLE);
				}else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.firstVisibleItem == 0){

					shareLayout.setVisibility(View.VISIBLE);
					titleLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.firstVisibleItem = firstVisibleItem;
			}
		});
	}

	@Override
	public void initView(View view) {
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		// The title bar starts hidden and the share bar visible; the scroll listener in
		// initListener swaps them later.
		titleLayout.setVisibility(View.GONE);

		View titleView = (View) view.findViewById(R.id.mtitle_layout);
		titleView.setBackgroundResource(R.drawable.musiccrop_title_bg);
		
		shareLayout = (RelativeLayout) view.findViewById(R.id.share_layout);
		shareLayout.setVisibility(View.VISIBLE);
		
		titleTextView1 = (TextView) view.findViewById(R.id.title_text1);
		titleTextView2 = (TextView) view.findViewById(R.id.title_text2);
		titleTextView3 = (TextView) view.findViewById(R.id.title_text3);
		backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		titleTextView1.setText(mRecAlbumBean.mtitle);
		titleTextView2.setVisibility(View.GONE);
		titleTextView3.setVisibility(View.GONE);
		backView = (ImageView) view.findViewById(R.id.back_iv1);

		shareView = (ImageView) view.findViewById(R.id.share_iv);
		shareView.setVisibility(View.GONE);
		likeView = (ImageView) view.findViewById(R.id.like_iv);

		mPullToTopRefreshListView = (PullToTopRefreshListView) view.findViewById(R.id.ringslist);
		mListView = mPullToTopRefreshListView.getRefreshableView();
		mListView.onLoadMoreComplete();

		// Inflated with a null parent, so the header and footer roots do not take layout params
		// from a container here.
		headTView = inflater.inflate(R.layout.rec_album_detail_header, null);
		footView = inflater.inflate(R.layout.rec_album_detail_footer, null);

		videotip = (ImageView) headTView.findViewById(R.id.videotip);
		videoPlay = (ImageView) headTView.findViewById(R.id.videoplay);
		// On older platform versions a ListView needs header and footer views added before
		// setAdapter, which initData calls later.
		mListView.addHeaderView(headTView);
		mListView.addFooterView(footView);
		cropWork = (TextView) headTView.findViewById(R.id.cropWork);
		// createHeadData installs this listener again on the same view; a view holds one click
		// listener, so the later call replaces this one.
		initLikeListener(likeView ,mRecAlbumBean);
	}

	private void createHeadData(View headView) {
		RecyclingImageView cimageView = (RecyclingImageView) headView.findViewById(R.id.album_detail_coverimg);

		int albumW = getMainActivity().getAlbumW();
		
		// The cover is 20 dp wider than the album width; for example albumW 300 px at density 2
		// gives 300 + 40 = 340 px.
		int width = (albumW+DensityTools.dipToPx(getMainActivity(), 20.0F));
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) cimageView.getLayoutParams();
		mLayoutParams.width = width;
		mLayoutParams.height = getMainActivity().getAlbumH();
		cimageView.setLayoutParams(mLayoutParams);
		
		// The image is cached under the cache directory by its cacheKey and fetched at the cover's
		// exact size as JPEG, with a placeholder shown until it loads.
		File file = new File(getMainActivity().getCacheDir(), mRecAlbumBean.mImageItemBean.cacheKey);
		BaseImageRequest request = new BaseImageRequest(file);
		request.setSize(width, getMainActivity().getAlbumH());
		request.setCompressFormat(Bitmap.CompressFormat.JPEG);
		request.setUrl(mRecAlbumBean.mImageItemBean.imgUrl);
		request.setPlaceholder(R.drawable.alnum_default);
		getMainActivity().getOnlineImageFetcher().loadImage(request, cimageView);

		TextView titleView = (TextView) headView.findViewById(R.id.album_detail_title);
		TextView volView = (TextView) headView.findViewById(R.id.album_detail_vol);
		TextView cropplay = (TextView) headView.findViewById(R.id.cropWork);
		TextView introView = (TextView) headView.findViewById(R.id.album_intro_content);
		TextView cropnumView = (TextView) headView.findViewById(R.id.cropNum);
		titleView.setText(mRecAlbumBean.mtitle);
		volView.setText("Vol." + mRecAlbumBean.mVol);
		introView.setText(mRecAlbumBean.mContent);
		cropnumView.setText("" + mRecAlbumBean.mCropNum);
		// cropplay uses the same id in headTView as cropWork, so it is the same view. This empty
		// listener and the one in initListener replace each other, and whichever is set last takes
		// effect.
		cropplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Sets the like icon from the album's current isFav before any click.
		updateFav(mRecAlbumBean, likeView, false);
		initLikeListener(likeView ,mRecAlbumBean);
	}

	/**
	 * Binds the like toggle for any ContentBean. With no logged-in user it opens the login page
	 * instead.
	 */
	private void initLikeListener(final ImageView favView ,final ContentBean bean) {
		favView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserBean userBean = getMainActivity().getmApplication().getUser_2();
				if (userBean != null) {
					// The state and icon flip before the request is sent; onFailure flips them
					// back.
					bean.isFav = !bean.isFav;
					updateFav(bean ,favView, true);
					BaseRequestParams params = new BaseRequestParams();
					params.put("relationId", bean.id);
					// Maps dectype to the relation code: ALBUM 2, RING 1, MUSIC 0, any other type
					// -1. For THREE the method returns after the local flip, and no request is
					// sent.
					int relation = -1;
					if (bean.dectype.equals(MediaBean.ALBUM))
						relation = 2;
					if (bean.dectype.equals(MediaBean.RING))
						relation = 1;
					if (bean.dectype.equals(MediaBean.MUSIC))
						relation = 0;
					if (bean.dectype.equals(MediaBean.THREE))
						return;
					params.put("relation", "" + relation);
					if (userBean != null)
						params.put("userId", userBean.id);

					String url = Config.GET_ADD_PRAISE_URL();
					// isFav already holds the new state: true posts to the add-praise URL and
					// false to the delete-praise URL.
					if (!bean.isFav) {
						url = Config.GET_DEL_PRAISE_URL();
					}
					getMainActivity().getClient().post(context, url, params, new TypedResponseHandler<UserBean>() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String rawJsonData, UserBean userBean) {
							// The parsed response is not used; the check only stops work once the
							// fragment is detached.
							if (getMainActivity() == null) {
								return;
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserBean userBean) {
							// 请求失败时恢复收藏状态
							bean.isFav = !bean.isFav;
							updateFav(bean ,favView, true);
						}

						@Override
						protected UserBean parseResponse(String rawJsonData) throws Throwable {
							return UserBean.readFavString(rawJsonData);

						}
					});
				} else {
					// Without a user, the login page is pushed; its update callback does nothing,
					// so the like is not retried after login.
					LoginFragment loginFragment = new LoginFragment();
					loginFragment.setUpdateListener(new LoginFragment.UpdateListener() {

						@Override
						public void update() {
						}
					});
					getMainActivity().addFragmentAddStack(loginFragment);
				}
			}
		});
	}
	
	/**
	 * Picks the pressed or normal icon from bean.isFav alone; isClick does not change the result.
	 */
	public void updateFav(ContentBean bean ,ImageView favView ,boolean isClick) {
		if (bean.isFav) {
			favView.setImageResource(R.drawable.musiccrop_detailspage_like_pressed);
		} else {
			favView.setImageResource(R.drawable.musiccrop_detailspage_like_normal);
		}
	}


	private void setLikeNormal(TextView likeNumTextView) {

		Drawable drawable = context.getResources().getDrawable(R.drawable.zhan_img_normal);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		likeNumTextView.setCompoundDrawables(drawable, null, null, null);

	}

	private void setLikeSelected(TextView likeNumTextView) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.zhan_img_pressed);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		likeNumTextView.setCompoundDrawables(drawable, null, null, null);
	}

	private void createFooterData(View footView) {

		advPager = (ViewPager) footView.findViewById(R.id.autoScrollViewPager1);
		group = (LinearLayout) footView.findViewById(R.id.vb);
		// Related albums are requested as soon as the footer views are found.
		getFooterData();
	}

	protected void getFooterData() {
		BaseRequestParams params = new BaseRequestParams();
		// Sends the current value of page, then increments it, so each call asks for the next
		// page.
		params.put("page", "" + (page++));
		params.put("imageStyle", getMainActivity().getAlbumSize());
		params.put("periodicalId", mRecAlbumBean.id);
		// Each call gathers its results in a new list that the callback hands to InitViewPager.
		final ArrayList<RecAlbumBean> relatedAlbums = new ArrayList<RecAlbumBean>();
		getMainActivity().getClient().get(context, Config.GET_REL_ALBUM_LIST_URL(), params, new TypedResponseHandler<ArrayList<RecAlbumBean>>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String gsonString, ArrayList<RecAlbumBean> albums) {
				relatedAlbums.addAll(albums);
				// If the fragment is detached when the response arrives, the albums are dropped.
				if (getMainActivity() != null) {
					InitViewPager(relatedAlbums);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String rawJsonData, ArrayList<RecAlbumBean> errorResponse) {
			}

			@Override
			protected ArrayList<RecAlbumBean> parseResponse(String rawJsonData) throws Throwable {
				return RecAlbumBean.getRecAlbumBeans(rawJsonData);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	final void InitViewPager(ArrayList<RecAlbumBean> mRecAlbumBeans) {
		// With no albums, or once detached, it returns without building pages or dots and without
		// starting the paging thread.
		if (mRecAlbumBeans == null || mRecAlbumBeans.size() < 1 || getMainActivity() == null) {
			return;
		}
		List<View> advPics = new ArrayList<View>();
		LayoutInflater inflater = getMainActivity().getLayoutInflater();
		int pagerH = getMainActivity().getAlbumH();
		// The pager is 17 dp wider than the album width; the cover in the header uses 20 dp.
		int pagerW = getMainActivity().getAlbumW()+DensityTools.dipToPx(getMainActivity(), 17.0F);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(pagerW,pagerH);
		advPager.setLayoutParams(mLayoutParams);
		
		
		// One blank page is inflated per album; AdvAdapter.instantiateItem fills in the image,
		// title and click.
		for (int i = 0; i < mRecAlbumBeans.size(); i++) {
			final RecAlbumBean bean = mRecAlbumBeans.get(i);
			View view = inflater.inflate(R.layout.rec_album_detail_footer_item, null);
			advPics.add(view);
		}

		// 点缀线
		imageViews = new ImageView[advPics.size()];
		// One 12 x 12 px dot per page with 5 px side margins, in raw pixels rather than dp; the
		// first dot starts focused.
		for (int i = 0; i < advPics.size(); i++) {
			ImageView imageView = new ImageView(getMainActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
			layoutParams.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(layoutParams);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.dot_normal);
			}
			group.addView(imageViews[i]);
		}

		advPager.setAdapter(new AdvAdapter(mRecAlbumBeans, advPics));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Returning false lets the pager still handle the swipe; the listener only pauses and
		// resumes auto-paging.
		advPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

		(pagingThread = new Thread(new Runnable() {
			public void run() {
				// The loop runs while this thread is the one stored in pagingThread. Replacing the
				// field, or clearing it in onDestroyView, ends the loop at its next check, up to 3
				// s later because of the sleep.
				while (pagingThread == Thread.currentThread()) {
					if (isContinue) {
						// Posts the current index, then advances and sleeps; the first message
						// asks for page 0, which is already shown.
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}

		})).start();
	}

	@Override
	public void onDestroyView() {
		// Clearing the field ends the paging loop once its current sleep is over.
		pagingThread = null;
		super.onDestroyView();
	}

	/**
	 * Advances the auto-paging index, then blocks the calling thread for 3000 ms. Going past the
	 * last page returns the index to 0. An interrupt during the sleep is ignored.
	 */
	final void whatOption() {
		// Wraps after the last page: with 3 dots, what goes 2 → 3, and 3 > 2 resets it to 0.
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Holds one pre-inflated page per album, in the same order as the album list, and binds a
	 * page's image, title and click when the pager asks for it.
	 */
	final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;
		private ArrayList<RecAlbumBean> bannerBeans;

		private int width;

		public AdvAdapter(ArrayList<RecAlbumBean> bannerBeans, List<View> views) {
			this.views = views;
			this.bannerBeans = bannerBeans;
			// Each page's image is as wide as the display, a value read once when the adapter is
			// built.
			width = getMainActivity().getDisplayW() ;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = views.get(position);
			
			// Once detached, the page is returned unbound and is not added to the container.
			if (getMainActivity() == null) {
				return view;
			}
			final RecAlbumBean bean = bannerBeans.get(position);

			RecyclingImageView cimageView = (RecyclingImageView) view.findViewById(R.id.cimage);

			int height = getMainActivity().getAlbumH();
			FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) cimageView.getLayoutParams();
			mLayoutParams.width = width;
			mLayoutParams.height = height;
			cimageView.setLayoutParams(mLayoutParams);
			TextView cTitleView = (TextView) view.findViewById(R.id.ctitle);
			
			File file = new File(getMainActivity().getCacheDir(), bean.mImageItemBean.cacheKey);
			BaseImageRequest request = new BaseImageRequest(file);
			request.setSize(width, height);
			request.setCompressFormat(Bitmap.CompressFormat.JPEG);
			request.setUrl(bean.mImageItemBean.imgUrl);
			request.setPlaceholder(R.drawable.alnum_default);
			getMainActivity().getOnlineImageFetcher().loadImage(request, cimageView);
			cTitleView.setText(bean.mtitle + "");
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RecommendDetailFragment.Lancher(getMainActivity(), bean);
				}
			});
			((ViewPager) container).addView(view, 0);

			// The page view is its own key, which matches the identity test in isViewFromObject.
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Object identity suffices because instantiateItem returns the page view itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the page position is not restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps auto-paging in step with a manual swipe, so the next automatic page follows
			// the one the user chose.
			what.getAndSet(position);
			// Each pass focuses the dot at position and resets every other dot, so only the
			// selected dot ends up focused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.dot_focused);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
	}

	@Override
	protected BaseRequestParams getRequestParams() {
		BaseRequestParams params = new BaseRequestParams();
		params.put("imageStyle", "@100w_100h_1e_1c.jpg");
		params.put("periodicalId", mRecAlbumBean.id);
		if (mRingBeans != null && mRingBeans.size() >= 1) {
			params.put("urlTime", "" + mRingBeans.get(mRingBeans.size() - 1).createDate);

		} else {
			params.put("urlTime", "" + System.currentTimeMillis());
		}
		return params;
	}

	@Override
	protected String getRequestUrl() {
		return Config.GET_REC_ALBUM_LIST_URL();
	}

	@Override
	protected ArrayList<MediaBean> parseT(String rawJsonData) throws Exception {
		return MediaBean.getRingBeansBeans(rawJsonData);
	}

	@Override
	public void startCrop(MediaBean mMediaBean) {
		// The crop count is recorded before the editor opens; if the launch throws, the error is
		// logged and the count stays recorded.
		getMainActivity().addCropNum(mRecAlbumBean.id);
		try {
			TalmeRiaActivity.lancher(getMainActivity(), mMediaBean , mRecAlbumBean);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
			e.printStackTrace();
		}
	}

	@Override
	protected void playRecord(MediaBean mediaBean) {
		// Records a play with the item's type, the item's id and the album id.
		getMainActivity().addPlayNum(mediaBean.type, mediaBean.id, mRecAlbumBean.id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
