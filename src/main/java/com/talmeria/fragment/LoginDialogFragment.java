/*
 * Shows a full-screen login dialog that offers username and password login plus third-party login
 * through the Tencent QQ and Sina Weibo SDKs, and reports success to a caller-supplied
 * ShareListener. The host must be an AbstractActivity: initData borrows its Tencent, WeiboAuth and
 * access-token objects, and all requests go through its AsyncHttpClient. Password login posts
 * straight to the common login URL. QQ login stores the token and openid on the Tencent object,
 * fetches the profile and passes it to initThirdReg. Weibo login authorizes, fetches the profile
 * on a worker thread, hands it back through sinaHandler and then calls the same initThirdReg.
 * Every successful path ends in loginSuccess.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.http.AsyncHttpClient;
import com.synoro.libary.http.JsonResponseHandler;
import com.synoro.libary.http.RequestParams;
import com.synoro.libary.util.PreferenceHelper;
import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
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

/**
 * initView must run before initListener, because initListener dereferences the views that initView
 * looks up.
 */
public class LoginDialogFragment extends AbstarctMainDialogFragment {

	private static final String TAG = LoginDialogFragment.class.getSimpleName();
	/**
	 * These tags are sent as the "type" parameter to the registration URL, and loginFailed
	 * compares against them to choose which third-party login to restart.
	 */
	private static final String QQ = "qq";
	private static final String SINA = "sina";

	private TextView mMsg;

	private ImageView btQQ;
	private ImageView btSinaWb;
	private UserInfo mInfo;
	// 新浪相关参数
	public Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth;
	/**
	 * Public and static, so each loginSinaWb call replaces the handler that any other reader of
	 * this field sees.
	 */
	public static SsoHandler mSsoHandler;

	private Tencent mTencent;
	private TextView titleTextView1, titleTextView2, titleTextView3, fastshop;
	private LinearLayout backLayout;

	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}

	/**
	 * May be null; every caller checks it before calling share().
	 */
	ShareListener shareListener;

	public interface ShareListener {
		void share();
	}

	/**
	 * The listener is attached before show(), so it is already in place when any login path
	 * completes.
	 */
	public static void lancher(FragmentActivity activity,
			ShareListener shareListener) {
		LoginDialogFragment fragment = new LoginDialogFragment();
		fragment.setShareListener(shareListener);
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	/**
	 * Shows the login dialog; after a successful login the action runs, as share() does for the
	 * ShareListener.
	 */
	public static void lancher(FragmentActivity activity, final Runnable afterLogin) {
		// afterLogin must not be null, because share() runs it without a check.
		lancher(activity, new ShareListener() {

			@Override
			public void share() {
				afterLogin.run();
			}
		});
	}

	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NORMAL with a no-title theme makes the dialog fill the screen and have no title
		// bar.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public AsyncHttpClient getAsyncHttpClient() {
		return getMainActivity().getClient();
	}

	@Override
	public AbstractActivity getMainActivity() {
		return (AbstractActivity) getActivity();
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup viewGroup) {
		return this.inflater.inflate(R.layout.user_login_view, viewGroup, false);
	}

	@Override
	public void initData() {
		// These are the host activity's own objects and not copies, so the tokens that
		// initOpenidAndToken sets are also visible on the activity's Tencent instance.
		mTencent = getMainActivity().tencent;
		mWeiboAuth = getMainActivity().mWeiboAuth;
		mAccessToken = getMainActivity().mAccessToken;
	}

	@Override
	protected void initHeadView(View view) {
	}

	/**
	 * One listener serves both login icons and dispatches on the view id.
	 */
	private final View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sina_login:
				loginSinaWb();
				break;
			case R.id.qq_login:
				loginQQ();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initListener() {
		btQQ.setOnClickListener(onclick);
		btSinaWb.setOnClickListener(onclick);
		// initView sets titleTextView3 to GONE, so this handler gets clicks only if the view is
		// made visible again; registration success dismisses the dialog and fires the listener
		// without storing a user here.
		titleTextView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserRegisterFragment.lancher(getMainActivity(),
						new UserRegisterFragment.RegsterListener() {
							@Override
							public void registerOk() {
								dismiss();
								if (shareListener != null) {
									shareListener.share();
								}
							}
						});
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so whitespace-only input such as "  " becomes "" and
				// shows the toast without sending a request.
				String name = userName.getText().toString().trim();
				String pwd = password.getText().toString().trim();
				if (name.equals("") || pwd.equals("")) {
					Toast.makeText(getMainActivity(), "登录信息不完善！", Toast.LENGTH_SHORT)
							.show();
				} else {
					login(name, pwd);
				}
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	final void loginSinaWb() {
		// A new handler is created on every click and bound to the WeiboAuth borrowed from the
		// host.
		mSsoHandler = new SsoHandler(getActivity(), mWeiboAuth);
		mSsoHandler.authorize(new SinaAuthListener());
	}

	/**
	 * BaseUiListener.onComplete shows its toast and then calls this override, which stores the
	 * token and asks for the profile; if the response is malformed, openid is null and
	 * updateUserInfo still decides on its own from the session state.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			final String openid = initOpenidAndToken(values);
			updateUserInfo(openid);
		}
	};

	final void loginQQ() {
		mTencent.login(getActivity(), "all", loginListener);
	}

	LoginEmailAutoCompleteTextView userName;
	EditText password;
	private Button loginBtn;

	@Override
	public void initView(View view) {
		titleTextView1 = (TextView) view.findViewById(R.id.login_title_text1);
		titleTextView2 = (TextView) view.findViewById(R.id.login_title_text2);
		titleTextView3 = (TextView) view.findViewById(R.id.login_title_text3);
		backLayout = (LinearLayout) view.findViewById(R.id.login_back_layout);
		// mMsg points at this same title view, so updateUser later replaces the "登录" title with
		// the greeting.
		titleTextView1.setText("登录");
		mMsg = titleTextView1;
		titleTextView2.setVisibility(View.GONE);
		titleTextView3.setVisibility(View.GONE);

		fastshop = (TextView) view.findViewById(R.id.fastshop);
		fastshop.setVisibility(View.GONE);

		btQQ = (ImageView) view.findViewById(R.id.qq_login);
		btSinaWb = (ImageView) view.findViewById(R.id.sina_login);
		progressBar = (ProgressBar) view.findViewById(R.id.person_progressBar);
		userName = (LoginEmailAutoCompleteTextView) view
				.findViewById(R.id.user_name_et);
		password = (EditText) view.findViewById(R.id.user_pwd_et);
		loginBtn = (Button) view.findViewById(R.id.login_btn);
	}

	/**
	 * Callers pass a gender already mapped through UserBean.getQQSex or getSinaSex. The progress
	 * bar is shown here and hidden only in onFinish, so every outcome clears it.
	 */
	final void initThirdReg(final String openId, String figureUrl,
			final String nickname, String gender, final String type,
			String text) {
		progressBar.setVisibility(View.VISIBLE);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("headUrl", figureUrl);
		params.put("nickname", nickname);
		params.put("uid", openId);
		params.put("type", type);
		params.put("sex", gender);
		// QQ passes null and Weibo passes the profile text, so "description" is sent only when
		// there is text.
		if (!TextUtils.isEmpty(text)) {
			params.put("description", text);
		}
		client.post(getMainActivity(), Config.GET_REG_URL(), params,
				new JsonResponseHandler<UserBean>() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawResponse, UserBean response) {
						// Failures that are not HttpCodeException, such as transport errors, show
						// no message at all.
						if (throwable instanceof HttpCodeException) {
							loginFailed((HttpCodeException) throwable, type);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawResponse,
							UserBean response) {
						// The response can arrive after the fragment has detached, so the activity
						// check stops loginSuccess from running without a host.
						if (getMainActivity() != null) {
							loginSuccess(response);
						}
					}

					@Override
					protected UserBean parseResponse(String rawResponse)
							throws Throwable {
						return UserBean.readString(rawResponse);
					}

					@Override
					public void onFinish() {
						progressBar.setVisibility(View.GONE);
						super.onFinish();
					}
				});
	}

	/**
	 * The order is: store the user on the application, fire the listener, then dismiss. When the
	 * fragment has no activity, nothing happens.
	 */
	public void loginSuccess(UserBean user) {
		if (getMainActivity() != null) {
			getMainActivity().getmApplication().setUser(user);
			if (shareListener != null) {
				shareListener.share();
			}
			dismiss();
		}
	}

	/**
	 * Delegates to the host's initLogin with the stored "token" preference, which is "" if absent.
	 * Failures go to loginFailed with the same type, so code 20004 restarts that provider's login.
	 */
	public void login(String nickname, String extra1, String extra2,
			String extra3, final String type) {
		getMainActivity().initLogin(nickname,
				PreferenceHelper.getInstance()
						.getString(getMainActivity(), "token", ""),
				type, new AbstractActivity.LoginListener() {

					@Override
					public void loginSucc(UserBean result) {
						loginSuccess(result);
					}

					@Override
					public void loginFail(HttpCodeException e) {
						loginFailed(e, type);
					}

					@Override
					public void loginFinish() {
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	final void login(final String name, final String pwd) {
		AsyncHttpClient client = getMainActivity().getClient();
		RequestParams params = new RequestParams();
		params.put("username", name);
		params.put("password", d.a(pwd)); // 需要加密处理
		client.post(getMainActivity(), Config.GET_COMMON_LOGIN_URL(), params,
				new JsonResponseHandler<UserBean>() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawResponse, UserBean response) {
						// Only body code 20003 produces the wrong-credentials toast; other codes
						// are silent, and a non-JSON body ends in the printed JSONException.
						try {
							if (getMainActivity() != null) {
								JSONObject obj = new JSONObject(rawResponse);
								if (obj.getInt("code") == 20003) {
									Toast.makeText(getMainActivity(),
											"用户名或密码错误！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawResponse,
							UserBean response) {
						// A null parsed user is treated as no success. The password preference is
						// written after loginSuccess, under the key "password", in the form
						// returned by PwdSecureUtil.Encryption.
						if (getMainActivity() != null && response != null) {
							loginSuccess(response);
							PreferenceHelper
									.getInstance()
									.putString(getMainActivity(),
											"password",
											PwdSecureUtil
													.Encryption(pwd));
						}
					}

					@Override
					protected UserBean parseResponse(String rawResponse)
							throws Throwable {
						return UserBean.readString(rawResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * Maps the server code to a toast text; for example, a type of "qq" with code 20004 calls
	 * loginQQ again and then shows "未登录". type must not be null when code 20004 arrives, because
	 * equals is called on it.
	 */
	final void loginFailed(HttpCodeException e, String type) {
		if (getMainActivity() != null) {
			String msg = null;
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
				msg = "未登录";
				if (type.equals(QQ)) {
					loginQQ();
				}
				if (type.equals(SINA)) {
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

	/**
	 * Shows a toast for success, error and cancel. Subclasses override only doComplete to act on
	 * the JSON result.
	 */
	class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
			JSONObject values = ((JSONObject) response);
			doComplete(values);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "登录取消", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the dialog becomes visible again, the title is refreshed from the current
		// user.
		if (!hidden) {
			updateUser();
		}
		super.onHiddenChanged(hidden);
	}

	public void updateUser() {
		// With no current user the title is left unchanged; with nickName "Ann" it becomes "Ann
		// 登录成功", with two spaces.
		UserBean user = getMainActivity().getmApplication().getCurrentUser();
		if (user != null) {
			mMsg.setText(String.format("%s  登录成功", user.nickName));
		}
	}

	/**
	 * getString throws when a key is missing, so a response without "openid" reaches the catch and
	 * returns null. The token is set on Tencent only when all three values are non-empty, but
	 * openId is returned even if the other two are empty.
	 */
	final String initOpenidAndToken(JSONObject jsonObject) {
		String token = null;
		String expires = null;
		String openId = null;
		try {
			token = jsonObject.getString("access_token");
			expires = jsonObject.getString("expires_in");
			openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch(Exception e) {
			e.printStackTrace();
			openId = null;
		}
		return openId;
	}

	final void updateUserInfo(final String openId) {
		// The profile is requested only when the Tencent session is valid; otherwise the failure
		// toast shows. Errors and cancels in the profile call are ignored, so the dialog stays
		// open with no message.
		if (mTencent != null && mTencent.isSessionValid()) {
			mInfo = new UserInfo(context, mTencent.getQQToken());
			mInfo.getUserInfo(new IUiListener() {
				
				@Override
				public void onError(UiError error) {
				}
				
				@Override
				public void onComplete(Object response) {
					JSONObject jsonObject = (JSONObject)response;
					// optString yields "" for missing keys, so absent profile fields are sent to
					// registration as empty strings instead of failing.
					String figureUrl = jsonObject.optString("figureurl_qq_2");
					String nickname = jsonObject.optString("nickname");
					String gender = jsonObject.optString("gender");
					//需要性别
					initThirdReg(openId, figureUrl, nickname,
							UserBean.getQQSex(gender), QQ, null);
				}
				
				@Override
				public void onCancel() {
				}
			});
		} else {
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage, and with it initThirdReg's view updates, runs on that thread and not on the
	 * worker thread.
	 */
	Handler sinaHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// what 0 is the only message that SinaAuthListener sends, and obj holds the
				// profile response as text.
				String responseText = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(responseText);
					String nickname = jsonObject.optString("name");
					String uid = jsonObject.optString("idstr");
					String headUrl = jsonObject.optString("profile_image_url");
					String description = jsonObject.optString("description");
					// Weibo's gender value is normalized through UserBean.getSinaSex before it is
					// sent.
					String gender = UserBean.getSinaSex(jsonObject.optString("gender"));
					initThirdReg(uid, headUrl, nickname,
							gender, SINA, description);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	class SinaAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The token is rebuilt from the authorization bundle and overwrites the one copied
			// from the host in initData.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				final f usersApi = new f(mAccessToken);
				// The Weibo uid is read from the same bundle and parsed as a long for the profile
				// lookup.
				final long uid = Long.parseLong(values.getString("uid", ""));
				// The lookup runs on a new thread, and its result comes back through sinaHandler
				// with what set to 0.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String response = usersApi.a(uid);
						Message msg = sinaHandler.obtainMessage();
						msg.what = 0;
						msg.obj = response;
						sinaHandler.sendMessage(msg);
					}
				}).start();
			} else {
				// If authorization returns no valid token, the toast adds the returned "code"
				// value when there is one.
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
}
