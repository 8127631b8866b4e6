/*
 * Shows the login screen and signs a user in by one of three routes: a username and password
 * posted to the common login URL, or a QQ or Sina Weibo authorization whose profile is then posted
 * to the registration URL. The click listener dispatches each button, and the SDK callbacks hand
 * the third-party profile to initThirdReg. Both server paths end in loginSuccess, which either
 * stores the user and calls the UpdateListener or opens the user center. initData must run before
 * the QQ or Weibo buttons are used, since it copies the Tencent and WeiboAuth instances from
 * MainActivity. The isFirst argument decides both which header views are visible and what
 * loginSuccess does.
 */
package com.talmeria.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.http.AsyncHttpClient;
import com.synoro.libary.http.JsonResponseHandler;
import com.synoro.libary.http.RequestParams;
import com.synoro.libary.util.PreferenceHelper;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.exception.HttpCodeException;
import com.talmeria.model.UserBean;
import com.talmeria.ui.LoginEmailAutoCompleteTextView;
import com.talmeria.util.AccessTokenKeeper;
import com.talmeria.util.Config;
import com.talmeria.util.PwdSecureUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.e.f;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.f.d;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends AbstarctMainFragment {
	/**
	 * Shared by the QQ, Sina, login, register and back views wired in initListener; the views are
	 * told apart by id.
	 */
	private final View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_back_layout:
				// Hides the keyboard while the focused view still exists, before the fragment is
				// removed.
				hideInputMethod();
				getMainActivity().removeFragment();
				break;
			case R.id.qq_login:
				
				loginQQ();
				break;
			case R.id.sina_login:
				
				loginSinaWb();
				break;
			case R.id.login_btn:
				// Both fields are trimmed, so input made only of spaces counts as empty and shows
				// the incomplete-info toast instead of sending a request.
				String name = userName.getText().toString().trim();
				String pwd = password.getText().toString().trim();
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
					login(name, pwd);
				} else {
					Toast.makeText(getMainActivity(), "登录信息不完善！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.registertext:
				// After a successful registration, the same updateListener as a login is called,
				// if one is set.
				UserRegisterFragment.lancher(getMainActivity(),
						new UserRegisterFragment.RegsterListener() {
							@Override
							public void registerOk() {
								if (updateListener != null) {
									updateListener.update();
								}

							}
						});
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Set by the host through setUpdateListener; it is called after registration, on a fastshop
	 * tap, and after a first-run login.
	 */
	public static interface UpdateListener {
		void update();
	}
	private LinearLayout backLayout;
	private TextView titleTextView2;
	private TextView registerText;
	private ImageView btSinaWb;
	 private static final String SINA = "sina";
	private TextView fastshop;
	private View divider;

	/**
	 * Seeded from MainActivity in initData and replaced by each successful Weibo authorization.
	 */
	public Oauth2AccessToken mWeiboAccessToken;
private RelativeLayout mtitle_layout;
	private ImageView btQQ;
	private static final String QQ = "qq";
	private Button loginButton;
	EditText password;
	private RelativeLayout personLayout;
	private TextView loginReturnText;
	LoginEmailAutoCompleteTextView userName;
	ProgressBar progressBar;
	private TextView mMsg;
	private Tencent mTencent;

	private UserInfo mInfo;
	private WeiboAuth mWeiboAuth;
	private TextView mTextView;
	/**
	 * Static and replaced on every call to loginSinaWb, so it holds the handler of the latest
	 * Weibo login.
	 */
	public static SsoHandler mSsoHandler;
	UpdateListener updateListener;
	/**
	 * Read from the isFirst argument in initView; it stays false when there are no arguments.
	 */
	private boolean isFirst = false;
	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public AsyncHttpClient getAsyncHttpClient() {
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

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.user_login_view, container, false);
	}

	/**
	 * Receives the Weibo authorization result. A valid token is saved through AccessTokenKeeper
	 * and the profile is fetched off the main thread; otherwise a toast reports the failure,
	 * cancel or exception.
	 */
	class SinaAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mWeiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mWeiboAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(context, mWeiboAccessToken);
				final f usersApi = new f(mWeiboAccessToken);

				// The user id is read from the same bundle the token was parsed from.
				final long uid = Long.parseLong(values.getString("uid", ""));

				// 在子线程中获取微博用户信息，结果交给 sinaHandler
				new Thread(new Runnable() {

					@Override
					public void run() {
						String userJson = usersApi.a(uid);

						Message msg = sinaHandler.obtainMessage();
						msg.obj = userJson;
						// what 0 is the only case sinaHandler acts on.
						msg.what = 0;
						sinaHandler.sendMessage(msg);

					}
				}).start();

			} else {
				// For an invalid session, the bundle's code, when present, is appended to the
				// failure toast.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; the fetch thread posts here
	 * so that initThirdReg, which touches the progress bar, runs on that thread.
	 */
	Handler sinaHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				String result = msg.obj.toString();

				try {
					// Missing keys read as empty strings through optString; only a body that is
					// not JSON is caught, and then no registration request is sent.
					JSONObject json = new JSONObject(result);
					String name = json.optString("name");
					String idstr = json.optString("idstr");
					String headUrl = json.optString("profile_image_url");
					String desc = json.optString("description");
					String sex = UserBean.getSinaSex(json.optString("gender"));

					// The Weibo idstr becomes the snsId, and the type is SINA.
					initThirdReg(idstr, headUrl, name, sex, SINA, desc);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	};

	/**
	 * Only doComplete is overridden, so the success toast from BaseUiListener still shows first.
	 */
	IUiListener loginQQListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			// initOpenidAndToken stores the token in mTencent, which updateUserInfo then checks
			// with isSessionValid, so this order matters.
			String openid = initOpenidAndToken(values);
			updateUserInfo(openid);
		}
	};

	@Override
	public void initData() {
		// loginQQ and loginSinaWb use these SDK objects, so they are unusable until this has run.
		mTencent = getMainActivity().tencent;
		mWeiboAuth = getMainActivity().mWeiboAuth;
		mWeiboAccessToken = getMainActivity().mAccessToken;

	}

	@Override
	protected void initHeadView(View headView) {

	}

	@Override
	public void initListener() {
		btQQ.setOnClickListener(onclick);
		btSinaWb.setOnClickListener(onclick);
		loginButton.setOnClickListener(onclick);
		registerText.setOnClickListener(onclick);
		backLayout.setOnClickListener(onclick);
		// The fastshop link skips login and goes straight to the update callback.
		fastshop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (updateListener != null) {
					updateListener.update();
				}

			}
		});
		// Taps on the background layout only dismiss the keyboard; initView makes the layout
		// clickable so it receives them.
		personLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideInputMethod();
			}
		});

	}

	final void loginSinaWb() {
		// A new SsoHandler and SinaAuthListener are created on each tap, so no state carries over
		// from an earlier attempt.
		mSsoHandler = new SsoHandler(getActivity(), mWeiboAuth);
		mSsoHandler.authorize(new SinaAuthListener());
	}

	final void loginQQ() {
		// Requests the "all" scope; the result arrives at loginQQListener.
		mTencent.login(getActivity(), "all", loginQQListener);
	}

	/**
	 * Posts the credentials to the common login URL. The password is sent after passing through
	 * d.a, while the typed value is kept in pwd for storing after success.
	 */
	final void login(String username, String password) {
		progressBar.setVisibility(View.VISIBLE);
		AsyncHttpClient client = getMainActivity().getClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("username", username);
		requestParams.put("password", d.a(password));
		// A final copy, so the anonymous handler can read the typed password.
		final String pwd = password;

		client.post(getMainActivity(),Config.GET_COMMON_LOGIN_URL(), requestParams,
				new JsonResponseHandler<UserBean>() {

					@Override
					protected UserBean parseResponse(String response)
							throws Throwable {
						UserBean user = null;
						user = UserBean.readString(response);
						return user;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Hides the progress bar shown at the start of login and closes the
						// keyboard.
						progressBar.setVisibility(View.GONE);
						hideInputMethod();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response, UserBean bean) {
						// getMainActivity is null once the fragment is detached; the result is
						// then ignored.
						if (getMainActivity() != null) {
							if (bean != null) {

								// Only a parsed, non-null user stores the password, passed through
								// PwdSecureUtil.Encryption, under the "password" preference key
								// before loginSuccess.
								PreferenceHelper.getInstance().put(context,
										"password",
										PwdSecureUtil.Encryption(pwd));
								loginSuccess(bean);
								hideInputMethod();
							} 
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String errorResponse,
							UserBean bean) {
						try {
							if(getMainActivity()!=null){
								JSONObject object = new JSONObject(errorResponse);
								int code = object.getInt("code");
								// Only error code 20003 in the JSON body shows the
								// wrong-credentials toast; other codes, and bodies that fail JSON
								// parsing, show nothing.
								if (code == 20003) {
									Toast.makeText(getMainActivity(),
											"用户名或密码错误！", Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void initView(View suspendedView) {
		// Wires every view and applies isFirst: a first-run screen hides the title bar and back
		// button and shows fastshop and its divider, and otherwise the reverse. initListener
		// dereferences these fields, so they must be set before it runs.
		if (getArguments() != null) {
			isFirst = getArguments().getBoolean("isFirst", false);
		}
		personLayout = (RelativeLayout) suspendedView
				.findViewById(R.id.person_lay);
		personLayout.setClickable(true);

		loginReturnText = (TextView) suspendedView
				.findViewById(R.id.login_title_text1);
		loginReturnText.setText("登录");
		// mMsg aliases the title text, so updateUser later overwrites the title with the login
		// greeting.
		mMsg = loginReturnText;
		loginButton = (Button) suspendedView.findViewById(R.id.login_btn);
		backLayout = (LinearLayout) suspendedView
				.findViewById(R.id.login_back_layout);
		registerText = (TextView) suspendedView
				.findViewById(R.id.registertext);
		titleTextView2 = (TextView) suspendedView
				.findViewById(R.id.login_title_text2);
		titleTextView2.setVisibility(View.GONE);

		divider = suspendedView.findViewById(R.id.other_divider);

		btSinaWb = (ImageView) suspendedView.findViewById(R.id.sina_login);
		btQQ = (ImageView) suspendedView.findViewById(R.id.qq_login);

		userName = (LoginEmailAutoCompleteTextView) suspendedView
				.findViewById(R.id.user_name_et);

		password = (EditText) suspendedView.findViewById(R.id.user_pwd_et);

		progressBar = (ProgressBar) suspendedView
				.findViewById(R.id.person_progressBar);

		mtitle_layout = (RelativeLayout) suspendedView
				.findViewById(R.id.login_title_layout);
		fastshop = (TextView) suspendedView
				.findViewById(R.id.fastshop);
		if (isFirst) {
			mtitle_layout.setVisibility(View.INVISIBLE);
			backLayout.setVisibility(View.INVISIBLE);
			fastshop.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		} else {
			mtitle_layout.setVisibility(View.VISIBLE);
			backLayout.setVisibility(View.VISIBLE);
			fastshop.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

	}

	/**
	 * Registers or logs in with a third-party (QQ / Sina) account.
	 * 
	 * @param snsId
	 * @param imgUrl
	 * @param nickName
	 * @param sex
	 * @param type
	 * @param description
	 */
	final void initThirdReg(String snsId, String imgUrl, String nickName,
			String sex, String type, String description) {
		// Posts the third-party profile to the registration URL and parses the reply into a
		// UserBean. A null or empty description is left out of the params, and the QQ path always
		// passes null.
		progressBar.setVisibility(View.VISIBLE);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("headUrl", imgUrl);
		params.put("nickname", nickName);
		params.put("uid", snsId);
		params.put("type", type);
		params.put("sex", sex);
		if (!TextUtils.isEmpty(description)) {
			params.put("description", description);
		}
		client.post(getMainActivity(), Config.GET_REG_URL(), params,
				new JsonResponseHandler<UserBean>() {

					@Override
					protected UserBean parseResponse(String response)
							throws Throwable {
						UserBean user = null;
						user = UserBean.readString(response);
						return user;

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response, UserBean bean) {
						// Goes straight to loginSuccess while the fragment is attached.
						if (getMainActivity() != null) {
							loginSuccess(bean);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String errorResponse,
							UserBean localEntity) {

						// Only HttpCodeException failures are reported. The provider type is
						// passed along so that loginFailed can retry the matching login.
						if (throwable instanceof HttpCodeException) {
							loginFailed((HttpCodeException) throwable, type);
						}
					}

					@Override
					public void onFinish() {
						progressBar.setVisibility(View.GONE);
						super.onFinish();
					}
				});
	}

	
	public void loginSuccess(UserBean bean) {
		
		// On a first-run screen, the user is stored in the application and the listener is called,
		// but only when a listener is set; otherwise MainActivity.showUserCenter gets the user and
		// the listener.
		if(isFirst){
		
			if(updateListener!=null){
				getMainActivity().getmApplication().setUser(bean);
				updateListener.update();
			}
		}else{
			getMainActivity().showUserCenter(bean, updateListener);
		}
	}

	/**
	 * 登录失败
	 */

	private void loginFailed(HttpCodeException e, String type) {
		if (getMainActivity() != null) {
			String msg = "";
			// Maps server codes to toasts; an unlisted code shows an empty message.
			switch (e.code) {
			case 20001:
				msg = "权限拒绝";
				break;
			case 20002:
				msg = "登陆超时";
				break;
			case 20003:
				msg = "用户不存在";
				break;
			case 20004:
				msg = "未登陆";
				// For 20004, the same provider login is started again, for example type "qq" calls
				// loginQQ, and the toast still shows.
				if(type.equals(QQ)){
					loginQQ();
				}
				if(type.equals(SINA)){
					loginSinaWb();
				}
				
				break;
			case 20005:
				msg = "已经被封号,请联系客服";
				break;
			}
			Toast.makeText(getMainActivity(), msg, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refreshes the title with the current user each time the fragment becomes visible again.
		if (!hidden) {
			updateUser();
		}
		super.onHiddenChanged(hidden);

	}

	public void updateUser() {
		UserBean user = null;
		if (getMainActivity() != null) {
			user = getMainActivity().getmApplication().getCurrentUser();
		}

		// With no current user, the title is left unchanged.
		if (user != null) {
			mMsg.setText(String.format("%s   登录成功", user.nickName));
		}
	}

	/**
	 * Common QQ callback: it toasts the outcome and casts a success response to JSONObject for
	 * doComplete, which does nothing here.
	 */
	class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

			doComplete((JSONObject) response);

		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "登录取消", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Returns the openid, or null when any of the three keys is missing, because getString then
	 * throws. The token and openid are stored in mTencent only when all three are non-empty; an
	 * empty openid is returned as an empty string.
	 */
	final String initOpenidAndToken(JSONObject jsonObject) {
		String openid = null;
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			openid = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openid)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			openid = null;
		}
		return openid;
	}

	final void updateUserInfo(final String openid) {
		// Depends on the session set by initOpenidAndToken. With a valid session, it fetches the
		// QQ profile and passes it to initThirdReg with type QQ and no description; otherwise it
		// shows the failure toast.
		if (mTencent != null && mTencent.isSessionValid()) {
			mInfo = new UserInfo(context, mTencent.getQQToken());
			mInfo.getUserInfo(new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject json = (JSONObject) response;
					// figureurl_qq_2 is used as the head image URL, and the openid becomes the
					// snsId.
					String imgUrl = json.optString("figureurl_qq_2");
					String nickName = json.optString("nickname");
					String sex = UserBean
							.getQQSex(json.optString("gender"));
					System.out.println(json.toString());
					initThirdReg(openid, imgUrl, nickName, sex, QQ, null);

				}

				@Override
				public void onCancel() {
				}

			});

		} else {
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		}

	}

	final void hideInputMethod() {
		// Any exception, for example when nothing has focus and getCurrentFocus returns null, is
		// caught and logged, so this call never throws.
		try {
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getMainActivity().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
