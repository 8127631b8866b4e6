/*
 * Settings screen with feedback, update check, rating, about, logout and back controls, all routed
 * through one click listener that switches on the view id. initView finds the views and shows the
 * logout button only when the application's getUser_2 returns a user; initListener then attaches
 * the shared listener to each control, so initView has to run first. The update check registers a
 * static listener with the update agent, and onDestroy clears it again. Logout tears down the
 * sessions, leaves the screen and clears the stored ids.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.http.AsyncHttpClient;
import com.synoro.libary.preference.PreferenceHelper;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.util.CtxUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SetFragment extends AbstarctMainFragment {

	private Button mAboutUsBtn, mCheckUpdateBtn, mGiveScoreBtn, loginOut, mfBack;
	private LinearLayout backLayout;
	private TextView titleTextView1, titleTextView2, titleTextView3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.fg_user_more, container, false);
	}

	@Override
	public void initView(View view) {
		backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		titleTextView1 = (TextView) view.findViewById(R.id.title_text1);
		titleTextView1.setText("设置");
		titleTextView2 = (TextView) view.findViewById(R.id.title_text2);
		titleTextView2.setVisibility(View.GONE);
		titleTextView3 = (TextView) view.findViewById(R.id.title_text3);
		titleTextView3.setVisibility(View.GONE);

		mCheckUpdateBtn = (Button) view.findViewById(R.id.checkUpdate_btn);
		mGiveScoreBtn = (Button) view.findViewById(R.id.give_score_btn);
		mAboutUsBtn = (Button) view.findViewById(R.id.about_us_btn);
		loginOut = (Button) view.findViewById(R.id.login_out);
		// 如果登录了 显示退出
		if (getMainActivity().getmApplication().getUser_2() != null) {
			loginOut.setVisibility(View.VISIBLE);
		}
		else
			loginOut.setVisibility(View.GONE);
		mfBack = (Button) view.findViewById(R.id.fback);
	}

	@Override
	public void initListener() {
		backLayout.setOnClickListener(onclick);
		mCheckUpdateBtn.setOnClickListener(onclick);
		mGiveScoreBtn.setOnClickListener(onclick);
		mAboutUsBtn.setOnClickListener(onclick);
		loginOut.setOnClickListener(onclick);
		mfBack.setOnClickListener(onclick);
	}

	@Override
	public String getPageName() {

		return null;
	}

	@Override
	public void initData() {
	}

	/**
	 * Shared by all six controls; a new control needs both a case here and a setOnClickListener
	 * call in initListener.
	 */
	private final View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fback:
				FeedbackAgent agent = new FeedbackAgent(context);
				agent.f();

				break;
			case R.id.checkUpdate_btn:
				UmengUpdateAgent.c(false);
				// Status 0 passes updateInfo on to the agent; 1, 2 and 3 show toasts for no
				// update, no wifi connection and timeout; any other status does nothing.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0:
							UmengUpdateAgent.a(context, updateInfo);
							break;
						case 1:
							Toast.makeText(context, "没有更新", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(context, "超时", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				UmengUpdateAgent.c(context);
				break;
			case R.id.give_score_btn:
				CtxUtil.startMarket(getMainActivity());
				break;
			case R.id.about_us_btn:
				// The about page is pushed on the back stack, so back returns here.
				getMainActivity().addFragmentAddStack(new AboutUsFragment());
				break;
			case R.id.login_out:
				// Logout order: clear the application user, log out the tencent session if it is
				// valid, call the activity's logout when mAccessToken is present and its a() is
				// true, remove this fragment, null the stored ucode and uid, then call loginOut.
				getMainActivity().getmApplication().setUser(null);
				if (getMainActivity().tencent != null && getMainActivity().tencent.isSessionValid())
					getMainActivity().tencent.logout(context);
				if (getMainActivity().mAccessToken != null && getMainActivity().mAccessToken.a()) {
					getMainActivity().logout();
				}
				getMainActivity().removeFragment(SetFragment.this);
				// The stored values are overwritten with null rather than removed.
				PreferenceHelper.getInstance().putString(getMainActivity(), "ucode", null);
				PreferenceHelper.getInstance().putString(getMainActivity(), "uid", null);
				getMainActivity().loginOut();
				break;
			case R.id.back_layout:
				getMainActivity().removeFragment();
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// The update agent keeps its listener statically; it goes with this screen.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

	@Override
	public AsyncHttpClient getAsyncHttpClient() {
		// Shares the activity's HTTP client instead of owning one.
		return getMainActivity().getClient();
	}

	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	protected void initHeadView(View headerView) {

	}
}
