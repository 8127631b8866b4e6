/*
 * Shows a paged list of recommended albums under a header with an auto-scrolling banner, both
 * filled from HTTP requests sent through the hosting activity's client. initData() sets the
 * adapter, then requests the first album page and the banners. Pull-to-refresh resets page to 1
 * and replaces the rows, while load-more appends the next page until an empty page tags the list
 * "false". The banner's ViewPager, its dot indicators and a background thread share the index in
 * what: the thread posts it to viewHandler every three seconds, and page selection writes it back.
 * onDestroyView() clears scrollThread, which ends that loop.
 */
package com.talmeria.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.ui.RecyclingImageView;
import com.lingshengku.appdown.DownApkService;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.activity.MyWebViewActivity;
import com.talmeria.adapter.RecommendAlbumAdapt;
import com.talmeria.model.BannerBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.pulltorefresh.PullToRefreshBase;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

public class RecommendMainFragment extends AbstarctMainFragment {

	/**
	 * Adapter over recAlbumBeans; the response callbacks change that list and then notify the
	 * adapter.
	 */
	RecommendAlbumAdapt mAlbumAdapt;
	PullToTopRefreshListView mPullToTopRefreshListView;
	LoadMoreListView mListView;
	private MainActivity mainNewActivity;

	private View headTView;

	ViewPager advPager;
	/**
	 * Next album page to request: initData sends it and increments it, a failure steps it back,
	 * and pull-to-refresh resets it to 1.
	 */
	protected int page = 1;
	/**
	 * Read by the scroll loop, which only advances the banner while this is true.
	 */
	volatile boolean isContinue = true;
	/** The auto-scroll loop of the shown banners; it ends when another takes its place. */
	volatile Thread scrollThread;

	private LinearLayout group;
	private ImageView[] imageViews;
	/**
	 * Index of the banner page the scroll loop shows next; shared by the loop thread, viewHandler
	 * messages and GuidePageChangeListener.
	 */
	AtomicInteger what = new AtomicInteger(0);
	ArrayList<RecAlbumBean> recAlbumBeans = new ArrayList<RecAlbumBean>();

	/**
	 * Opens SearchHomeFragment with the keyword under "keyword" in its arguments and pushes it
	 * onto the activity's back stack.
	 */
	final void jumpToSearchResult(String keyword) {
		SearchHomeFragment fragment = new SearchHomeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		fragment.setArguments(bundle);
		getMainActivity().addFragmentAddStack(fragment);
	}

	@Override
	public void onResume() {
		// Rebinds the rows on return, but only once some albums are loaded.
		if (mAlbumAdapt != null && mAlbumAdapt.getCount() > 0) {
			mAlbumAdapt.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		// Inflates through the inherited inflater field, not the parameter; attachToRoot is false,
		// so the container attaches the view itself.
		return this.inflater.inflate(R.layout.fg_album_recommend, container,
				false);
	}

	@Override
	public MainActivity getMainActivity() {
		// Caches the hosting activity, and follows it: it is null while the fragment is detached.
		if (mainNewActivity != getActivity()) {
			mainNewActivity = (MainActivity) getActivity();
		}
		return mainNewActivity;
	}

	@Override
	public void initData() {

		// Needs initView to have run first so that mListView exists; the adapter is set before the
		// first page arrives.
		mAlbumAdapt = new RecommendAlbumAdapt(getMainActivity(),
				R.layout.album_item, recAlbumBeans);
		mListView.setAdapter(mAlbumAdapt);
		initData(false);
		// The search button opens SearchInputFragment; whatever type is chosen there, only the
		// keyword is passed on.
		getMainActivity().showSearch(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SearchInputFragment.launch(getMainActivity(),
						new SearchInputFragment.SearchInterFace() {

							@Override
							public void search(int type, String keyword) {
								jumpToSearchResult(keyword);
							}
						});
			}
		});

		// headTView was added as the list header in initView, so the banner is set up inside the
		// list's first row.
		createBannerData(headTView);
	}

	@Override
	protected void initHeadView(View headView) {

	}

	@Override
	public void initListener() {

		mPullToTopRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LoadMoreListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<LoadMoreListView> refreshView) {
						// Restarts at page 1 and clears the end-of-list tag so load-more works
						// again; initData(true) clears the old rows only when a non-empty page
						// arrives.
						page = 1;
						mListView.setTag(null);
						initData(true);

					}
				});

		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The "false" tag is set when a page came back empty; load-more then just ends
				// without sending a request.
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
	public void initView(View rootView) {

		mPullToTopRefreshListView = (PullToTopRefreshListView) rootView
				.findViewById(R.id.ringslist);
		mListView = mPullToTopRefreshListView.getRefreshableView();

		headTView = inflater.inflate(R.layout.album_banner, null);
		mListView.addHeaderView(headTView);
	}

	protected void initData(final boolean pullFresh) {
		BaseRequestParams requestParams = new BaseRequestParams();
		// Post-increment: the current page is sent and page already points at the next one, e.g.
		// page 3 is requested and page becomes 4.
		requestParams.put("page", page++ + "");
		requestParams.put("imageStyle", getMainActivity().getAlbumSize());
		getMainActivity()
				.getClient()
				.get(context,
						Config.GET_REC_ALBUM_URL(),
						requestParams,
						new TypedResponseHandler<ArrayList<RecAlbumBean>>() {

							@Override
							public void onFinish() {
								// Stops both the load-more and the pull-to-refresh indicators,
								// whichever started the request.
								mListView.onLoadMoreComplete();
								mPullToTopRefreshListView.onRefreshComplete();
								super.onFinish();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString,
									ArrayList<RecAlbumBean> pageBeans) {

								// The fragment may be detached by the time the response arrives;
								// then nothing is touched.
								if (getMainActivity() == null) {
									return;
								}

								// An empty page marks the end of the list
								if (pageBeans == null || pageBeans.size() == 0) {
									mListView.setTag("false");
									return;
								}

								// Clearing here rather than before the request keeps the old rows
								// visible until the refreshed page is in hand.
								if (pullFresh) {
									recAlbumBeans.clear();
								}
								recAlbumBeans.addAll(pageBeans);
								mAlbumAdapt.notifyDataSetChanged();
							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String content,
									ArrayList<RecAlbumBean> errorResponse) {
								// The page did not come: the next load asks for it again.
								page--;
							}

							@Override
							protected ArrayList<RecAlbumBean> parseResponse(
									String content) throws Throwable {
								return RecAlbumBean.getRecAlbumBeans(content);
							}

						});
	}

	private void createBannerData(View headTView) {
		// Both views live in the list header inflated in initView.
		advPager = (ViewPager) headTView.findViewById(R.id.autoScrollViewPager1);
		group = (LinearLayout) headTView.findViewById(R.id.vb);
		getBannerData();
	}

	protected void getBannerData() {

		BaseRequestParams requestParams = new BaseRequestParams();
		requestParams.put("imageStyle", getMainActivity().getAlbumSize());

		// Captured by the handler, refilled from the response and handed to InitViewPager.
		final ArrayList<BannerBean> list = new ArrayList<BannerBean>();
		getMainActivity()
				.getClient()
				.get(context,
						Config.GET_REL_BANNERS_URL(),
						requestParams,
						new TypedResponseHandler<ArrayList<BannerBean>>() {

							@Override
							public void onFinish() {

								super.onFinish();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString,
									ArrayList<BannerBean> banners) {
								list.clear();
								list.addAll(banners);
								if (getMainActivity() != null) {
									InitViewPager(list);
								}
							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String content,
									ArrayList<BannerBean> errorResponse) {

							}

							@Override
							protected ArrayList<BannerBean> parseResponse(
									String content) throws Throwable {
								return BannerBean.getBannerBeans(content);
							}

						});
	}

	/**
	 * Builds one page view and one dot per banner, installs the adapter and listeners, then starts
	 * a new scroll thread; with no banners or a detached fragment it returns before any of this.
	 */
	final void InitViewPager(final ArrayList<BannerBean> list) {

		if (list == null || list.size() < 1 || getMainActivity() == null) {
			return;
		}

		List<View> views = new ArrayList<View>();

		// Banner keeps a 720x300 aspect ratio, with a fixed fallback size
		int displayW = getMainActivity().getDisplayW();
		// Example: a displayW of 1080 gives 300 * 1.5 = 450; a width of 360 gives 150.
		final int scaledHeight = (int) (300f * (displayW / 720f));
		int height = scaledHeight;
		// The 720x300 fallback applies only when width times height is below 100, e.g. a width of
		// 0.
		if (displayW * scaledHeight < 100) {
			displayW = 720;
			height = 300;
		}
		advPager.setLayoutParams(new FrameLayout.LayoutParams(
				displayW, height));

		LayoutInflater inflater = getMainActivity().getLayoutInflater();

		// One inflated page per banner; images and clicks are bound later in
		// AdvAdapter.instantiateItem by the same index.
		for (int i = 0; i < list.size(); i++) {
			BannerBean bannerBean = list.get(i);
			views.add(inflater.inflate(R.layout.album_banner_item, null));
		}

		imageViews = new ImageView[views.size()];
		// One 12x12 dot per page with 5px side margins; the first starts focused to match page 0.
		for (int i = 0; i < views.size(); i++) {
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

		AdvAdapter advAdapter = new AdvAdapter(list, views);
		advPager.setAdapter(advAdapter);
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Pause auto-scrolling while the user touches the banner
		advPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move pause the loop; up and every other action resume it.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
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
				// Returning false leaves the event to the ViewPager, so swiping still works.
				return false;
			}
		});

		// Auto-scroll loop driving the banner through viewHandler
		(scrollThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Assigning a new thread to scrollThread makes any earlier loop exit at its next
				// check, and onDestroyView() nulls it to stop this one.
				while (scrollThread == Thread.currentThread()) {
					if (isContinue) {
						// The index travels as the message's what, so the page change happens in
						// viewHandler; whatOption then advances the index and sleeps.
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}

		})).start();
	}

	@Override
	public void onDestroyView() {
		// The loop compares scrollThread with its own thread, so it exits once its current sleep
		// ends.
		scrollThread = null;
		super.onDestroyView();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment;
	 * handleMessage moves the pager to the index in msg.what.
	 */
	final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Advances the shared index used by the auto-scroll loop. Past the last index it returns to 0.
	 */
	final void whatOption() {
		// Example with 3 banners: 0 -> 1 -> 2 -> 3, which is past length - 1 = 2, so it resets to
		// 0.
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}

		try {
			// This sleep sets the three-second interval; an interrupt only shortens one wait.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Syncs the shared index with a swipe, so auto-scroll continues from the page now
			// shown.
			what.getAndSet(position);
			// Marks the selected dot focused and every other dot normal.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.dot_focused);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
	}

	/**
	 * Serves the prebuilt views by position; views and bannerBeans share indexes, so both lists
	 * must hold the same banners in the same order.
	 */
	final class AdvAdapter extends PagerAdapter {
		private ArrayList<BannerBean> bannerBeans;
		private List<View> views = null;
		private int width;

		public AdvAdapter(ArrayList<BannerBean> banners, List<View> views) {
			this.views = views;
			this.bannerBeans = banners;
			// Width is read once here and used for every page's image size.
			this.width = getMainActivity().getDisplayW();
		}

		/**
		 * Removes the page's view from the pager; the view stays in views, so instantiateItem can
		 * add it again.
		 */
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
			final View currentView = views.get(position);
			// When detached, the view is returned unbound and not added to the container.
			if (getMainActivity() == null) {
				return currentView;
			}

			final BannerBean bean = bannerBeans.get(position);
			RecyclingImageView image = (RecyclingImageView) currentView
					.findViewById(R.id.cimage);
			// Same 720x300 ratio as the pager, from the width taken at construction.
			int height = (int) (300f * (width / 720f));
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) image
					.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			image.setLayoutParams(layoutParams);

			// The image is cached in a file named by the banner's imagecacheKey under the app
			// cache directory, loaded at page size as JPEG with a placeholder.
			BaseImageRequest imageLoadParams = new BaseImageRequest(new File(
					getMainActivity().getCacheDir(), bean.imagecacheKey));
			imageLoadParams.setSize(width, height);
			imageLoadParams.setCompressFormat(Bitmap.CompressFormat.JPEG);
			imageLoadParams.setUrl(bean.imageUrl);
			imageLoadParams.setPlaceholder(R.drawable.alnum_default);
			getMainActivity()
					.getOnlineImageFetcher()
					.loadImage(imageLoadParams, image);

			currentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The action depends on type: web opens targetUrl in a web view, app
						// starts DownApkService with the name and URL, and journal fetches the
						// album by id and opens its detail.
						if (bean.type.equals(BannerBean.Adtype.web.name())) {
							MyWebViewActivity.lanch(getMainActivity(),
									bean.targetJson.optString("targetUrl"));
						}

						if (bean.type.equals(BannerBean.Adtype.app.name())) {
							Intent intent = new Intent(getMainActivity(),
									DownApkService.class);
							intent.putExtra("Key_App_Name", bean.name);
							intent.putExtra("Key_Down_Url",
									bean.targetJson.optString("targetUrl"));
							getMainActivity().startService(intent);
						}
						if (bean.type.equals(BannerBean.Adtype.journal.name())) {

							if (getMainActivity() != null) {
								BaseRequestParams requestParams = new BaseRequestParams();
								requestParams.put(
										"id",
										bean.targetJson
												.optString("id"));
								requestParams.put("imageStyle",
										getMainActivity().getAlbumSize());
								getMainActivity()
										.getClient()
										.get(getMainActivity(),
												Config.GET_ALBUM_BYID(),
												requestParams,
												new TypedResponseHandler<RecAlbumBean>() {

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															Throwable error,
															String content,
															RecAlbumBean errorResponse) {
													}

													@Override
													public void onSuccess(int statusCode,
															Header[] headers,
															String responseString,
															RecAlbumBean album) {
														// The album request may finish after the fragment
														// has left its activity; then the detail is not
														// opened.
														if (getMainActivity() != null) {
															RecommendDetailFragment
																	.Lancher(
																			getMainActivity(),
																			album);
														}
													}

													@Override
													protected RecAlbumBean parseResponse(
															String content)
															throws Throwable {
														return RecAlbumBean.getAlbumBean(content);
													}
												});
							}
						}
					} catch (Exception e) {
						// Any exception in the click handling, e.g. a null type or targetJson, is
						// printed and the click does nothing more.
						e.printStackTrace();
					}
				}
			});
			((ViewPager) container).addView(currentView, 0);
			return currentView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, which instantiateItem returns.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, and restoreState ignores what it is given.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

}
