/*
 * Full-screen login dialog that collects a username and password and posts them to the common
 * login URL. launch builds the dialog, attaches a LoginFinishListener and shows it under TAG. The
 * login button checks the trimmed fields and calls login. On success with a parsed user,
 * loginSuccess notifies the listener, stores the user on the application and dismisses the dialog,
 * and then the password is saved to preferences through PwdSecureUtil. On failure, the error
 * body's code is read and a toast appears only for code 20003.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.http.AsynResponseHandler;
import com.synoro.libary.http.AsyncHttpClient;
import com.synoro.libary.http.RequestParams;
import com.synoro.libary.preference.PreferenceHelper;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.UserBean;
import com.talmeria.ui.LoginEmailAutoCompleteTextView;
import com.talmeria.util.Config;
import com.talmeria.util.PwdSecureUtil;
import com.sina.weibo.sdk.f.d;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
public class CustomLoginFragment extends  AbstarctMainDialogFragment{
 @Override
protected void initHeadView(View rootView) {
 }
 
 public void setListener(LoginFinishListener listener) {
	this.listener = listener;
}

/**
 * The listener is set as a plain field before show. A dialog the system recreates through the
 * no-argument constructor comes back without it.
 */
public static void launch(FragmentActivity activity,LoginFinishListener listener){
     FragmentManager fm= activity.getSupportFragmentManager();
     CustomLoginFragment fragment=new CustomLoginFragment();
     fragment.setListener(listener);
     fragment.show(fm,TAG);
 }

 
/**
 * The framework needs a public no-argument constructor to re-instantiate the dialog.
 */
public CustomLoginFragment(){ 
}

private static final String TAG = CustomLoginFragment.class.getSimpleName();
private LoginFinishListener listener;

@Override
public void onCreate(Bundle savedInstanceState) { 
	super.onCreate(savedInstanceState);
	// Uses the normal style with a no-title theme instead of a framed dialog look.
	setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
	// Back press can dismiss the dialog.
	setCancelable(true);
} 

@Override
public MainActivity getMainActivity() {
	// Assumes the host is a MainActivity. Any other host makes this cast throw, and the login
	// request and loginSuccess both go through it.
	return (MainActivity) getActivity();
}

@Override
public AsyncHttpClient getAsyncHttpClient() {
	return getMainActivity().getClient();
}
 
 @Override
	public String getPageName() {
 		return null;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.custom_user_login_view, container,false);
	} 

	@Override
	public void initData() {
	}
	
	@Override
	public void initListener() {
		loginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so whitespace-only input counts as empty and shows the
				// "login info incomplete" toast with no request.
				String name= userName.getText().toString().trim();
				String pwd= password.getText().toString().trim();
				if(TextUtils.isEmpty(name)||TextUtils.isEmpty(pwd))
		    		Toast.makeText(getMainActivity(), "登录信息不完善！", Toast.LENGTH_SHORT).show();
				else
				  	login(name,pwd);
			}
		});
		
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleTextView1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title acts like the back icon and dismisses the dialog.
				backView.performClick();
			}
		});
	}

	private Button loginButton;
	
	@Override
	public void initView(View rootView) {
		backView = (ImageView) rootView.findViewById(R.id.back_iv); 
		titleTextView1 = (TextView) rootView.findViewById(R.id.title_text1);
		titleTextView1.setText("登录");
		userName = (LoginEmailAutoCompleteTextView) rootView.findViewById( R.id.user_name_et);
		password = (EditText) rootView.findViewById( R.id.user_pwd_et);
		loginButton = (Button) rootView.findViewById( R.id.login_btn);
	}

	/**
	 * 发送登录请求
	 */
	final void login(final String userName, final String pwd) { 
		AsyncHttpClient mClient = getMainActivity().getClient();
			final RequestParams requestParams = new RequestParams();
			requestParams.put("username", userName);
			// The password is sent through d.a rather than as typed. The copy saved on success
			// goes through PwdSecureUtil.Encryption instead, so the two stored and sent forms come
			// from different calls.
			requestParams.put("password", d.a(pwd)); 
			mClient.post(getMainActivity(), Config.GET_COMMON_LOGIN_URL(),requestParams, new AsynResponseHandler<UserBean>(){
				@Override
				protected UserBean parseResponse(String responseString) throws Throwable {
					return  UserBean.readString(responseString); 
				} 
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString, UserBean user) {
					// If the dialog is detached when the response arrives (null activity), or no
					// user parsed, nothing happens and the dialog stays as it was.
					if(getMainActivity()!=null&&user!=null){
						loginSuccess(user);
						// Runs after loginSuccess has dismissed the dialog, so it relies on the
						// inherited context field, not on the view.
						PreferenceHelper.getInstance().putString(CustomLoginFragment.this.context, "password", PwdSecureUtil.Encryption(pwd));
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse,UserBean user) {
					try {
						// A body that is not JSON or lacks "code" throws JSONException. That is
						// only printed, so the user sees no message.
						JSONObject jsonObject = new JSONObject(errorResponse);
						int errorCode = jsonObject.getInt("code");
						// Only this code produces feedback. Any other failure code leaves the
						// dialog open silently.
						if(errorCode==20003) //errorMsg 用户名或密码错误
							Toast.makeText(getMainActivity(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();
						}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}

	public  void loginSuccess(UserBean user) { 
		// The user is stored in the application whether or not a listener is registered. The dialog
		// is dismissed in either case.
		if (listener != null) {
			// The listener runs before setUser, so a listener that reads the application's user
			// inside finish still sees the previous value.
			listener.finish();
		}
		this.getMainActivity().getmApplication().setUser(user);
		this.dismiss();
	}

	LoginEmailAutoCompleteTextView userName;
	EditText password;
	ImageView backView;
	private TextView titleTextView1; 
 
    interface LoginFinishListener{void finish();}
}
