/*
 * Shows another user's profile: a header with avatar, name, sex icon, description and four
 * counters, a follow button, and a two-page pager with that user's works and collections. The user
 * id comes from the fragment arguments under "key", which lancher sets, and it is read in
 * onCreate. The same id is passed to each pager page and to the profile request. updateFans fills
 * mUserBean and the header when the request succeeds, and updateFollwer keeps the follow icon and
 * its click handler in step with the attention state.
 */
package com.talmeria.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoro.libary.d.TextResponseHandler;
import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.DensityTools;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.UserBean;
import com.talmeria.ui.AutoScrollTextView;
import com.talmeria.ui.OtherCenterPagerSlidingTabStrip;
import com.talmeria.ui.shapeimageview.CircularImageView;
import com.talmeria.util.Config;

import java.io.File;

import org.apache.http.Header;

public class AnotherMainFragment extends AbstarctMainFragment {

	/**
	 * Null until the profile request in updateFans succeeds; the counter click handlers and the
	 * follow requests read it.
	 */
	UserBean mUserBean;

	CircularImageView mUserRoundedImageView;

	AutoScrollTextView mDesc;

	TextView mProductionTv;

	TextView mAttentionTv;

	TextView mFollowTv;

	TextView mPraiseTv;

	ImageView mSex;

	TextView mNameTv;

	private OtherCenterPagerSlidingTabStrip tabs;

	private ViewPager pager;

	private MyPagerAdapter adapter;

	/**
	 * Id of the profile being shown, read from the arguments and forwarded to the pager pages and
	 * to the profile request.
	 */
	private String uid;

	private static final String KEY = "key";

	private LinearLayout backLayout;

	private RelativeLayout mLayout;

	private TextView mAttentionContral;

	private TextView mtitleTextView;

	// 当前颜色
	private int currentColor = Color.TRANSPARENT;// 默认R.color.Transparent

	ImageView attentionView; // 关注图片

	/**
	 * Tab titles; the array length also sets the page count, so adding a title needs a matching
	 * case in getItem.
	 */
	private String[] tag = { "作品", "收藏"};

	/**
	 * Creates the fragment with uid stored under KEY and pushes it onto MainActivity's back stack
	 * in the R.id.main container.
	 */
	public static void lancher(MainActivity act, String uid) {
		AnotherMainFragment f = new AnotherMainFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY, uid);
		f.setArguments(bundle);
		act.addFragmentAddStack(f, R.id.main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments must be non-null here, so the fragment has to be built through lancher or
		// given a Bundle; a Bundle without KEY leaves uid null.
		uid = getArguments().getString(KEY);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initHeadView(View headView) {

	}

	private void initTab() {
		// Converts 4 dp to pixels for the gap between pages; at density 2.0 this is 8.0, cast to 8
		// px, and at 1.5 it is 6 px.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// Uses the child fragment manager, so the page fragments are owned by this fragment rather
		// than by the activity.
		adapter = new MyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		// currentColor starts as the value of R.color.Transparent, so the indicator starts with it.
		changeColor(currentColor);
	}

	/**
	 * 改变指示条颜色
	 * 
	 * @param newColor
	 */
	private void changeColor(int newColor) {
		// Each call also resets the strip's position tag to "anotherCenterPosition" before the new
		// color is stored in currentColor.
		tabs.setIndicatorColor(newColor);
		tabs.setPositionTag("anotherCenterPosition");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}

		currentColor = newColor;
	}

	/**
	 * The view's tag must hold a color string that Color.parseColor accepts, such as "#FF0000";
	 * any other text makes parseColor throw IllegalArgumentException.
	 */
	public void onColorClicked(View v) {
		changeColor(Color.parseColor(v.getTag().toString()));
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tag[position];
		}

		@Override
		public int getCount() {
			return tag.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed, so a notifyDataSetChanged call makes the ViewPager
			// drop its current pages and ask for them again.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// Both pages get the same uid under KEY, which their onCreate reads back.
			Bundle bdl = new Bundle();
			bdl.putString(KEY, uid);
			Fragment f = null;
			switch (position) {
			// Position 0 is the works page and position 1 the collection page, in the same order
			// as the tag titles.
			case 0:
				f = new UserOriginalRingFragment();
				break;
			case 1:
				f = new AnthorCollectionFragment();
				break;
			default:
				break;
			}
			f.setArguments(bdl);
			return f;
		}

	}

	@Override
	public void initData() {
		updateFans();
	}

	@Override
	public void initListener() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().removeFragment();
			}
		});
		// Passes mUserBean as it is at click time, so a tap before the profile loads hands null to
		// the list fragment.
		mAttentionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().addFragmentAddStack(
						AttentionUsersFragment.getFragment(mUserBean,
								new AttentionUsersFragment.UpdateAttentionListener() {

									@Override
									public void update() {

									}
								}));
			}
		});
		mFollowTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().addFragmentAddStack(
						FollowerUsersFragment.getFragment(mUserBean,
								new FollowerUsersFragment.UpdateFollowerListener() {

									@Override
									public void update() {

									}
								}));
			}
		});
	}

	@Override
	public void initView(View rootView) {
		tabs = (OtherCenterPagerSlidingTabStrip) rootView
				.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// A limit of 4 is above the two pages, so once both pages are created neither is destroyed
		// while swiping.
		pager.setOffscreenPageLimit(4);
		// Must run after tabs and pager are found, since initTab uses both; the header views are
		// found after it.
		initTab();
		mLayout = (RelativeLayout) rootView.findViewById(R.id.mtitle_layout);
		mLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));
		attentionView = (ImageView) rootView
				.findViewById(R.id.imageview_attention);
		attentionView.setImageResource(R.drawable.musiccrop_attention_normal);
		mDesc = (AutoScrollTextView) rootView.findViewById(R.id.textView1);
		mProductionTv = (TextView) rootView.findViewById(R.id.textView2);
		mAttentionTv = (TextView) rootView.findViewById(R.id.textView3);
		mFollowTv = (TextView) rootView.findViewById(R.id.textView4);
		mPraiseTv = (TextView) rootView.findViewById(R.id.textView5);
		mUserRoundedImageView = (CircularImageView) rootView
				.findViewById(R.id.other_user_icon);
		mNameTv = (TextView) rootView.findViewById(R.id.title_text1);
		mtitleTextView = (TextView) rootView.findViewById(R.id.title_text2);
		mtitleTextView.setVisibility(View.GONE);
		mAttentionContral = (TextView) rootView.findViewById(R.id.title_text3);
		mAttentionContral.setVisibility(View.GONE);
		backLayout = (LinearLayout) rootView.findViewById(R.id.back_layout);
		mSex = (ImageView) rootView.findViewById(R.id.imageView2);

	}

	private void updateFans() {
		BaseRequestParams params = new BaseRequestParams();
		params.put("id", uid);
		// GET request with id=uid; parseResponse turns the body into a UserBean, and a failed
		// request leaves the header as the layout defines it.
		getMainActivity().getClient().get(getMainActivity(), Config.GET_UINFO_URL(), params,
				new TypedResponseHandler<UserBean>() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawResponse,
							UserBean user) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse, UserBean user) {

						// The response can arrive after the fragment has left its activity;
						// without this check the view and resource calls below would have no
						// activity to work with.
						if (isDetached() || getMainActivity() == null) {
							return;
						}
						// AbsoluteSizeSpan reads this value as pixels, so 15 dp is converted
						// first.
						int textSize = DensityTools.dipToPx(
								getMainActivity(), 15);
						mUserBean = user;
						// This plain count is replaced a few lines later by the spanned text for
						// the same view.
						mProductionTv.setText("" + mUserBean.uploadCount);
						mNameTv.setText(mUserBean.nickName);

						SpannableStringBuilder builder1 = new SpannableStringBuilder(
							    user.uploadCount+"\n"+"作品");
							AbsoluteSizeSpan textSizeSpan1 = new AbsoluteSizeSpan(textSize);
							ForegroundColorSpan foreSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.GRAY_1));  
							// The size and gray spans cover characters 0 to 2 only: for a count of
							// 12 the text is "12\n作品" and the span covers "12".
							builder1.setSpan(textSizeSpan1, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							builder1.setSpan(foreSpan1, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							mProductionTv.setText(builder1);
							
							
							SpannableStringBuilder builder2 = new SpannableStringBuilder(
								    user.bePraiseCount+"\n"+"被赞");
							AbsoluteSizeSpan textSizeSpan2 = new AbsoluteSizeSpan(textSize);
							ForegroundColorSpan foreSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.GRAY_1));  
							builder2.setSpan(textSizeSpan2, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							builder2.setSpan(foreSpan2, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							mPraiseTv.setText(builder2);
							
							
							SpannableStringBuilder builder3 = new SpannableStringBuilder(
								    user.attentionCount+"\n"+"关注");
							AbsoluteSizeSpan textSizeSpan3 = new AbsoluteSizeSpan(textSize);
							ForegroundColorSpan foreSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.GRAY_1));  
							builder3.setSpan(textSizeSpan3, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							builder3.setSpan(foreSpan3, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							mAttentionTv.setText(builder3);
							
							
							SpannableStringBuilder builder4 = new SpannableStringBuilder(
								    user.beAttentionCount+"\n"+"听众");
							AbsoluteSizeSpan textSizeSpan4 = new AbsoluteSizeSpan(textSize);
							ForegroundColorSpan foreSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.GRAY_1));  
							builder4.setSpan(textSizeSpan4, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							builder4.setSpan(foreSpan4, 0, 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							mFollowTv.setText(builder4);
							

						// Any value other than "male", including an empty string, shows the female
						// icon.
						if(user.sex.equals("male"))
							setMan(mSex);
						else
							setWoMan(mSex);
						// An empty description is replaced by a placeholder sentence.
						if (!user.description.equals("")) {
							mDesc.setText(user.description);

						} else {
							mDesc.setText("这个人很懒什么都没有留下");
						}

						int size = DensityTools.dipToPx(
								getMainActivity(), 75);

						// The avatar is cached under the app cache directory in a file named by
						// cacheKey, and loaded at 75 dp square and JPEG format.
						BaseImageRequest request = new BaseImageRequest(
								new File(getMainActivity()
										.getCacheDir(), mUserBean.cacheKey));
						request.setSize(size, size);
						request.setCompressFormat(Bitmap.CompressFormat.JPEG);
						request.setUrl(mUserBean.headUrl);
						getMainActivity().getOnlineImageFetcher().loadImage(
								request, mUserRoundedImageView);

						// Sets the follow icon and its handler from the server's attention flag.
						updateFollwer(attentionView, user.isAttention);
					}

					@Override
					protected UserBean parseResponse(String rawResponse)
							throws Throwable {
						return UserBean.readString(rawResponse);
					}
				});

	}

	/**
	 * Sets the icon for the given state and installs a click handler that switches to the opposite
	 * state. The icon is switched before the request is sent and switched back in onFailure, so
	 * the button reacts at once and returns to its old state on failure.
	 */
	final void updateFollwer(final ImageView attentionView,
			final boolean isAttention) {
		if (isAttention) {
			attentionView.setImageResource(R.drawable.musiccrop_attention_been);
			attentionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no logged-in user the tap only opens the login screen; the attention
					// state is left unchanged.
					if (getMainActivity().getmApplication().getUser_2() == null) {
						LoginFragment loginFragment = new LoginFragment();
						loginFragment
								.setUpdateListener(new LoginFragment.UpdateListener() {

									@Override
									public void update() {
									}
								});
						getMainActivity().addFragmentAddStack(loginFragment);
						return;
					}
					// Switching the icon here also replaces this click handler, so a second tap
					// acts on the new state.
					updateFollwer(attentionView, false);
					BaseRequestParams params = new BaseRequestParams();
					// Uses mUserBean.id, which is set because this handler is only installed from
					// the profile request's success path.
					params.put("userId", mUserBean.id);
					getMainActivity().getClient().post(getMainActivity(), Config.DELETE_ATTENTION_URL(), params,
							new TextResponseHandler() {
								@Override
								public void onSuccess(String content) {
									if (getMainActivity() == null) {
										return;
									}
									// Keeps the cached flag and the logged-in user's own attention
									// count in line with the unfollow.
									mUserBean.isAttention = false;
									if (getMainActivity().getmApplication()
											.getUser_2() != null) {
										getMainActivity().getmApplication()
												.getUser_2().attentionCount--;
									}
									super.onSuccess(content);
								}

								@Override
								public void onFailure(int statusCode,
										Throwable error) {
									updateFollwer(attentionView, true);
									super.onFailure(statusCode, error);
								}
							});
				}
			});
		} else {
			attentionView.setImageResource(R.drawable.musiccrop_attention_normal);
			attentionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getMainActivity().getmApplication().getUser_2() == null) {
						LoginFragment loginFragment = new LoginFragment();
						loginFragment
								.setUpdateListener(new LoginFragment.UpdateListener() {

									@Override
									public void update() {
									}
								});
						getMainActivity().addFragmentAddStack(loginFragment);
						return;
					}
					// Mirror of the unfollow branch: the icon switches to followed first, the
					// request goes to the add-attention URL, and failure switches it back.
					updateFollwer(attentionView, true);
					BaseRequestParams params = new BaseRequestParams();
					params.put("userId", mUserBean.id);
					getMainActivity().getClient().post(getMainActivity(), Config.GET_ATTENTION_URL(), params,
							new TextResponseHandler() {
								@Override
								public void onSuccess(String content) {
									if (getMainActivity() == null) {
										return;
									}
									if (getMainActivity().getmApplication()
											.getUser_2() != null) {
										// Raises the logged-in user's own attention count only
										// after the server confirms the follow.
										getMainActivity().getmApplication()
												.getUser_2().attentionCount++;
									}
									mUserBean.isAttention = true;
									super.onSuccess(content);
								}

								@Override
								public void onFailure(int statusCode,
										Throwable error) {
									updateFollwer(attentionView, false);
									super.onFailure(statusCode, error);
								}
							});
				}
			});
		}
	}

	final void setMan(ImageView sexView) {
		sexView.setImageResource(R.drawable.musiccrop_man);
	}

	final void setWoMan(ImageView sexView) {
		sexView.setImageResource(R.drawable.musiccrop_woman);
	}
	@Override
	public String getPageName() {
		// Returns null, so this page reports no page name.
		return null;
	}
	@Override
	public View getRootView(LayoutInflater inflater,
			ViewGroup container) {
		// attachToRoot is false, so the container is used only for layout parameters and the
		// caller attaches the view.
		return inflater.inflate(R.layout.fg_another_center, container, false);
	}
}
