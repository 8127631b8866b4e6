/*
 * Runs the left navigation panel of MainActivity. It shows a profile header filled from the
 * application's current user, or a logged-out placeholder when there is none, plus four navigation
 * items and settings and exit entries. initView binds every view field, and initData, initListener
 * and initFrame all use those fields, so initView has to run first. Clicks either ask MainActivity
 * to switch sections through leftClick or push a new fragment with addFragmentAddStack. The pushed
 * user screens get callbacks that rerun initData, so the header refreshes when they report a
 * change.
 */
package com.talmeria.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.DensityTools;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.UserBean;
import com.talmeria.ui.shapeimageview.CircularImageView;

import java.io.File;
import java.util.ArrayList;

public class LeftContralFragment extends AbstarctMainFragment {

	private TextView setTextView, exitTextView, periodicalText, musicText, searchText, personText;
	private LinearLayout numberLayout, attentionLayout, listenerLayout;
	private TextView nicknameText, attentionNumTextView, listenerNumTextView;
	private CircularImageView userIcon;
	private FrameLayout mRecommend, mMusic, mSearch, mPersonal;
	private ArrayList<FrameLayout> frameLayouts;
	/**
	 * Navigation item icons, indexed first by item in frameLayouts order and then by state, 0 for
	 * normal and 1 for pressed; initDrawables fills all eight at once.
	 */
	Drawable[][] textDrawables = new Drawable[4][2];
	/**
	 * Sex icons for the nickname, 0 for male and 1 for female, each loaded on first use and reused
	 * on later refreshes.
	 */
	Drawable[] userDrawables = new Drawable[2];
	/**
	 * Current user as last read by initData; null means logged out, and the avatar click uses this
	 * to choose between the login and profile screens.
	 */
	UserBean userBean;

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		// Inflates without attaching to the container, since the returned view becomes the
		// fragment's root.
		return this.inflater.inflate(R.layout.fg_main_left, container, false);
	}

	@Override
	public void initData() {
		// The user is reread on every call, so update and the follow list callbacks can refresh
		// the header just by calling this again.
		userBean = getMainActivity().getmApplication().getUser_2();
		if (userBean != null) {
			numberLayout.setVisibility(View.VISIBLE);
			attentionNumTextView.setText(userBean.attentionCount + "");
			listenerNumTextView.setText(userBean.beAttentionCount + "");
			nicknameText.setText(userBean.nickName);
			// A sex value other than male or female leaves whatever icon the nickname already had.
			if ("male".equals(userBean.sex)) {
				if (userDrawables[0] == null) {
					userDrawables[0] = getTextDrawable(R.drawable.musiccrop_man);
				}
				nicknameText.setCompoundDrawables(userDrawables[0], null, null,
						null);
			} else if ("female".equals(userBean.sex)) {
				if (userDrawables[1] == null) {
					userDrawables[1] = getTextDrawable(R.drawable.musiccrop_woman);
				}
				nicknameText.setCompoundDrawables(userDrawables[1], null, null,
						null);
			}
			// The same size is used for both dimensions, so the requested icon is square.
			int size = DensityTools.dipToPx(getMainActivity(), 75);
			// The avatar is cached as a file in the app cache directory named by cacheKey. The
			// loader draws the result into userIcon at the square size above.
			BaseImageRequest fetcherRequest = new BaseImageRequest(new File(getMainActivity().getCacheDir(), userBean.cacheKey));
			fetcherRequest.setSize(size, size);
			fetcherRequest.setCompressFormat(Bitmap.CompressFormat.JPEG);
			fetcherRequest.setUrl(userBean.headUrl);
			getMainActivity().getOnlineImageFetcher().loadImage(fetcherRequest, userIcon);
		} else {
			// Logged-out state: the label has no sex icon, the avatar is a placeholder, and the
			// follow counts row is hidden.
			nicknameText.setText("未登录");
			nicknameText.setCompoundDrawables(null, null, null, null);
			nicknameText.setTextSize(16);
			userIcon.setImageResource(R.drawable.cutting_left_login);
			numberLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initView(View view) {
		numberLayout = (LinearLayout) view.findViewById(R.id.num_layout);
		attentionLayout = (LinearLayout) view
				.findViewById(R.id.attention_layout);
		listenerLayout = (LinearLayout) view.findViewById(R.id.listener_layout);
		nicknameText = (TextView) view.findViewById(R.id.nickname_text);
		attentionNumTextView = (TextView) view.findViewById(R.id.attention_num);
		listenerNumTextView = (TextView) view.findViewById(R.id.listener_num);
		mRecommend = (FrameLayout) view.findViewById(R.id.lrecalbum);
		mMusic = (FrameLayout) view.findViewById(R.id.lmusic);
		mSearch = (FrameLayout) view.findViewById(R.id.lsearch);
		mPersonal = (FrameLayout) view.findViewById(R.id.lperson);
		userIcon = (CircularImageView)view.findViewById(R.id.user_icon);
		setTextView = (TextView) view.findViewById(R.id.setting_text);
		exitTextView = (TextView) view.findViewById(R.id.quit_text);
		periodicalText = (TextView) view.findViewById(R.id.periodical_text);
		musicText = (TextView) view.findViewById(R.id.music_text);
		searchText = (TextView) view.findViewById(R.id.search_text);
		personText = (TextView) view.findViewById(R.id.person_text);
		// Order must stay recommend, music, search, personal so positions match the indices used
		// by leftClick and highlightItem.
		frameLayouts = new ArrayList<FrameLayout>();
		frameLayouts.add(mRecommend);
		frameLayouts.add(mMusic);
		frameLayouts.add(mSearch);
		frameLayouts.add(mPersonal);
	}

	@Override
	protected void initHeadView(View view) {
	}

	@Override
	public void initListener() {
		// Indices 0 to 2 are passed to MainActivity.leftClick. The personal item below instead
		// pushes its own fragment and calls highlightItem itself.
		mRecommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().leftClick(0);

			}
		});

		mMusic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().leftClick(1);

			}
		});
		mSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().leftClick(2);

			}
		});
		mPersonal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalFragment personfg = new PersonalFragment();
				getMainActivity().addFragmentAddStack(personfg);
				highlightItem(3);
			}
		});
		userIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no user, opens login inside the R.id.main container and removes it again
				// when login reports an update. Otherwise opens the profile editor with the user
				// under the AKEY argument and refreshes this panel when the editor reports a
				// change.
				if (userBean==null) {
					LoginFragment fragment=new LoginFragment();
					fragment.setUpdateListener(new LoginFragment.UpdateListener() {
						
						@Override
						public void update() {
							getMainActivity().removeFragment();
						}
					});
					getMainActivity().addFragmentAddStack(fragment,R.id.main);
				}else {
					UserInfoFragment fragment=new UserInfoFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("AKEY", userBean);
					fragment.setArguments(bundle);
					fragment.setListener(new UserInfoFragment.ChangeInfoListener() {
						
						@Override
						public void changeInfo() {
							update();
						}
					});
					getMainActivity().addFragmentAddStack(fragment);
				}
			}});
		setTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SetFragment setFragment = new SetFragment();
				getMainActivity().addFragmentAddStack(setFragment);
			}
		});

		exitTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder;
				// The exit confirmation uses a custom layout, and the dialog reference is final so
				// both button listeners can dismiss it.
				View contentView = View.inflate(context, R.layout.exit_dialog,
						null);
				Button cancelButton = (Button) contentView
						.findViewById(R.id.cancel);
				Button okButton = (Button) contentView.findViewById(R.id.ok);
				builder = new AlertDialog.Builder(context);
				builder.setView(contentView);
				final AlertDialog dialog = builder.create();
				cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				okButton.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismissing before finishing keeps the dialog's window from outliving the
						// activity it belongs to.
						dialog.dismiss();
						getActivity().finish();
					}
				});
				dialog.show();
			}
		});
		attentionLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					// Passes the current userBean and reruns initData when the list reports a
					// change, so the follow counts stay current.
					getMainActivity().addFragmentAddStack(AttentionUsersFragment.getFragment(userBean, new AttentionUsersFragment.UpdateAttentionListener() {
						
						@Override
						public void update() {
							initData();
						}
					}));
				
			}});
		listenerLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					// Same pattern as the attention list, applied to the followers list.
					getMainActivity().addFragmentAddStack(FollowerUsersFragment.getFragment(userBean, new FollowerUsersFragment.UpdateFollowerListener() {
						
						@Override
						public void update() {
							initData();
						}
					}));
			}});
	}

	/**
	 * Resets all four items to the normal look, then highlights the one at index (0 to 3, same
	 * order as leftClick). Any other index leaves all four normal. Views exist only after initView,
	 * so earlier calls do nothing.
	 */
	public void highlightItem(int index) {

		// For example, highlightItem(2) first resets all four items through initFrame. It then
		// gives only search the black background, yellow text and textDrawables[2][1].
		if (mRecommend != null) {
			initFrame();
			switch (index) {
			case 0:
				mRecommend.setBackgroundColor(getResources().getColor(
						R.color.BLACK));// 深黑色
				periodicalText.setTextColor(getResources().getColor(
						R.color.text_yellow));
				periodicalText.setCompoundDrawables(textDrawables[0][1], null, null,
						null);
				break;
			case 1:
				mMusic.setBackgroundColor(getResources().getColor(
						R.color.BLACK));// 深黑色
				musicText.setTextColor(getResources().getColor(
						R.color.text_yellow));
				musicText.setCompoundDrawables(textDrawables[1][1], null, null, null);
				break;
			case 2:
				mSearch.setBackgroundColor(getResources().getColor(
						R.color.BLACK));// 深黑色
				searchText.setTextColor(getResources().getColor(
						R.color.text_yellow));
				searchText.setCompoundDrawables(textDrawables[2][1], null, null, null);
				break;
			case 3:
				mPersonal.setBackgroundColor(getResources()
						.getColor(R.color.BLACK));// 深黑色
				personText.setTextColor(getResources().getColor(
						R.color.text_yellow));
				personText.setCompoundDrawables(textDrawables[3][1], null, null, null);
				break;
			}
		}
	}

	/**
	 * Restores every item to the normal look: background_fragment colour, gray text and the
	 * state-0 icon. The icons are loaded on the first call, and checking only [0][0] is enough
	 * because initDrawables fills all eight together.
	 */
	public void initFrame() {
		if (textDrawables[0][0]==null) {
			initDrawables();
		}
		mRecommend.setBackgroundColor(getResources().getColor(
				R.color.background_fragment)); // 灰白
		mMusic.setBackgroundColor(getResources().getColor(
				R.color.background_fragment));
		mSearch.setBackgroundColor(getResources().getColor(
				R.color.background_fragment));
		mPersonal.setBackgroundColor(getResources().getColor(
				R.color.background_fragment));
		periodicalText.setTextColor(getResources().getColor(
				R.color.text_gray));
		periodicalText.setCompoundDrawables(textDrawables[0][0], null, null, null);
		musicText.setTextColor(getResources().getColor(
				R.color.text_gray));
		musicText.setCompoundDrawables(textDrawables[1][0], null, null, null);
		searchText.setTextColor(getResources().getColor(
				R.color.text_gray));
		searchText.setCompoundDrawables(textDrawables[2][0], null, null, null);
		personText.setTextColor(getResources().getColor(
				R.color.text_gray));
		personText.setCompoundDrawables(textDrawables[3][0], null, null, null);
	}

	/**
	 * Loads the normal and pressed icon for each item, each one sized by getTextDrawable.
	 */
	public void initDrawables() {
		textDrawables[0][0] = getTextDrawable(R.drawable.musiccrop_sidebar_periodical_normal);
		textDrawables[0][1] = getTextDrawable(R.drawable.musiccrop_sidebar_periodical_pressed);
		textDrawables[1][0] = getTextDrawable(R.drawable.musiccrop_sidebar_library_normal);
		textDrawables[1][1] = getTextDrawable(R.drawable.musiccrop_sidebar_library_pressed);
		textDrawables[2][0] = getTextDrawable(R.drawable.musiccrop_sidebar_search_normal);
		textDrawables[2][1] = getTextDrawable(R.drawable.musiccrop_sidebar_search_pressed);
		textDrawables[3][0] = getTextDrawable(R.drawable.musiccrop_sidebar_mymusic_normal);
		textDrawables[3][1] = getTextDrawable(R.drawable.musiccrop_sidebar_mymusic_pressed);
	}
	
	/**
	 * setCompoundDrawables draws a drawable only within bounds already set on it, so each drawable
	 * is sized here to its minimum width and height before use.
	 */
	public Drawable getTextDrawable(int id){
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
        		drawable.getMinimumHeight());
		return drawable;
	}

	@Override
	public MainActivity getMainActivity() {
		// Casts the host activity, so this fragment must be attached to a MainActivity;
		// getActivity returns null while the fragment is detached.
		return (MainActivity) getActivity();
	}

	@Override
	public String getPageName() {
		// Returns null, so this panel reports no page name.
		return null;
	}

	/**
	 * Public refresh hook; the profile editor callback calls it after the user changes details.
	 */
	public void update() {
		initData();
	}

}
