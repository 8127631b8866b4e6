/*
 * Shows a full-screen dialog where a user enters an account name, nickname, password and password
 * confirmation, checks them locally, and sends a registration request in the background. lancher
 * creates the dialog, stores the caller's listener and shows it. initView binds the fields, and
 * initListener wires the back area to close the dialog and the button to regitster. regitster
 * validates the input and starts a RegisterResultTask. That task's onPostExecute reads the
 * returned code, and on success closes the dialog, hands the user to the host activity, stores the
 * encrypted password and calls registerOk.
 */
package com.talmeria.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.activity.MainActivity;
import com.talmeria.manager.PrefManager;
import com.talmeria.model.UserBean;
import com.talmeria.task.RegisterTask;
import com.talmeria.ui.LoginEmailAutoCompleteTextView;
import com.talmeria.util.PwdSecureUtil;

import java.io.File;

/**
 * @Description: 注册
 */
public class UserRegisterFragment extends AbstarctMainDialogFragment {

	private LoginEmailAutoCompleteTextView usernamEditText;// 用户名
	private EditText pwdEditText;// 密码
	private EditText confirmPwdEditText;// 确认密码
	private EditText nicknameEditText;// 昵称
	private Button registerBtn;
	private TextView registerReturnText;
	private TextView titleTextView2;
	private TextView titleTextView3;
	private LinearLayout backLayout;

	/**
	 * Callback for whoever opened the dialog; registerOk runs only after a result whose code is
	 * 20000.
	 */
	public interface RegsterListener {
		public void registerOk();

	}

	/**
	 * Set through lancher; while it is null, RegisterResultTask returns before looking at the
	 * result, so even a successful registration shows no message.
	 */
	RegsterListener mRegsterListener = null;

	public void setRegsterListener(RegsterListener listener) {
		mRegsterListener = listener;
	}

	public UserRegisterFragment() {
		super();
	}

	/**
	 * Each call builds a new instance and shows it through the activity's support fragment
	 * manager, tagged with the class's simple name.
	 */
	public static void lancher(FragmentActivity context, RegsterListener listener) {
		UserRegisterFragment frag = new UserRegisterFragment();
		frag.setRegsterListener(listener);
		frag.show(context.getSupportFragmentManager(), TAG);
	}

	private static final String TAG = UserRegisterFragment.class
			.getSimpleName();

	public static int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
	public static int PHOTO_REQUEST_CAREMA = 16;// 拍照
	public static int PHOTO_REQUEST_CUT = 17;

	private File iconFile;// 文件类
	private File mIconFile;// 文件类

	@Override
	protected void initHeadView(View view) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A full-screen theme with no title bar, so the dialog covers the window instead of
		// floating over it.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public com.synoro.libary.d.BaseAsyncHttpClient getAsyncHttpClient() {
		// Relies on getMainActivity, which casts the host activity to AbstractActivity without
		// checking.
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
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		// Uses the fragment's own inflater field rather than the parameter; attach is false
		// because the dialog adds the returned view itself.
		return this.inflater.inflate(R.layout.general_user_register_view, container,
				false);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		backLayout.setOnClickListener(new DismissClickListener(this));
		registerBtn.setOnClickListener(new RegisterClickListener(this));
	}

	/**
	 * Must run before initListener, which uses backLayout and registerBtn found here. The first
	 * title text is set to the register label and the other two are hidden.
	 */
	@Override
	public void initView(View view) {
		usernamEditText = (LoginEmailAutoCompleteTextView) view
				.findViewById(R.id.user_name_et);// 用户名
		nicknameEditText = (EditText) view.findViewById(R.id.user_nickname_et);// 昵称
		pwdEditText = (EditText) view.findViewById(R.id.user_pwd_et);// 密码
		confirmPwdEditText = (EditText) view
				.findViewById(R.id.user_confirm_pwd_et);// 确认密码
		registerBtn = (Button) view.findViewById(R.id.register_btn);// 注册按钮
		registerReturnText = (TextView) view.findViewById(R.id.title_text1);// 注册
		registerReturnText.setText("注册");
		backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		titleTextView2 = (TextView) view.findViewById(R.id.title_text2);
		titleTextView2.setVisibility(View.GONE);
		titleTextView3 = (TextView) view.findViewById(R.id.title_text3);
		titleTextView3.setVisibility(View.GONE);

	}

	/**
	 * Checks stop at the first failure and show a short toast. The order is: any empty trimmed
	 * field, password length outside 6 to 16, password and confirmation differing, then nickname
	 * longer than 18 characters. For example, a 5-character password is rejected before it is
	 * compared with the confirmation. The progress dialog is built here but only handed to the
	 * task.
	 */
	final void regitster() {
		final ProgressDialog mDialog = new ProgressDialog(context);
		mDialog.setMessage("注册中");
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setMax(100);
		mDialog.setCancelable(false);
		// 判断
		final String username = usernamEditText.getText().toString().trim();
		final String nickname = nicknameEditText.getText().toString().trim();
		final String pwd = pwdEditText.getText().toString().trim();
		final String confirmpwd = confirmPwdEditText.getText().toString()
				.trim();
		// Stays null unless mIconFile is set, in which case the task receives its absolute path.
		String iconPath = null;
		if (mIconFile != null) {
			iconPath = mIconFile.getAbsolutePath();
		}
		if (username.equals("") || nickname.equals("") || pwd.equals("")
				|| confirmpwd.equals("")) {
			Toast.makeText(context, "注册信息不完善，请完善后注册！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			Toast.makeText(context, "请输入6到16位密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!pwd.equals(confirmpwd)) {
			Toast.makeText(context, "两次密码不一致，请确认！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (nickname.length() > 18) {
			Toast.makeText(context, "你的昵称过长哦，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		}

		// The same password goes both to the request and to the task's extra pwd field, which is
		// stored only after a success.
		new RegisterResultTask(this, iconPath, username, nickname, pwd,
				getMainActivity(), mDialog, pwd).execute();
	}

	/**
	 * Uses the window token of whichever view has focus in the host activity; when no view has
	 * focus, the keyboard is left as it is.
	 */
	final void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(FragmentActivity.INPUT_METHOD_SERVICE);
		View focus = getMainActivity().getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Static nested listener that reaches the fragment only through the reference it is given.
	 */
	static class DismissClickListener implements android.view.View.OnClickListener {

		final UserRegisterFragment fragment;

		public void onClick(View view)
		{
			fragment.hideInputMethod();
			fragment.dismiss();
		}

		DismissClickListener(UserRegisterFragment fragment)
		{
			super();
			this.fragment = fragment;
		}
	}

	static class RegisterClickListener implements android.view.View.OnClickListener {

		final UserRegisterFragment fragment;

		public void onClick(View view)
		{
			fragment.regitster();
		}

		RegisterClickListener(UserRegisterFragment fragment)
		{
			super();
			this.fragment = fragment;
		}
	}

	/**
	 * Extends RegisterTask to react to the server reply; super.onPostExecute runs before any of
	 * the handling here.
	 */
	static class RegisterResultTask extends RegisterTask
	{

		final UserRegisterFragment fragment;
		final String pwd;

		protected void onPostExecute(UserBean userbean)
		{
			super.onPostExecute(userbean);
			// Gives up when the fragment has no activity any more or no listener was set, so
			// dismiss and the toasts are never reached in those cases.
			if (fragment.getMainActivity() == null || fragment.mRegsterListener == null)
				return;
			if (userbean != null)
			{
				// 20000 is treated as success. MainActivity hosts open the user centre with the
				// new user, and other hosts only store the user in the application object. Codes
				// 40309, 40302 and 40317 each show their own fixed toast, and any other code shows
				// nothing.
				if (userbean.code == 20000)
				{
					fragment.dismiss();
					if (fragment.getMainActivity() instanceof MainActivity)
						((MainActivity)fragment.getMainActivity()).showUserCenter(userbean, null);
					else
						fragment.getMainActivity().getmApplication().setUser(userbean);
					// The password is stored under the key "password" after passing through
					// PwdSecureUtil.Encryption.
					PrefManager.getInstance().setStringToPrefs(fragment.context, "password", PwdSecureUtil.Encryption(pwd));
					Toast.makeText(fragment.context, "\u6CE8\u518C\u6210\u529F", Toast.LENGTH_SHORT).show();
					fragment.mRegsterListener.registerOk();
				} else
				if (userbean.code == 40309)
					Toast.makeText(fragment.context, "\u8D26\u53F7\u5DF2\u5B58\u5728\uFF0C\u8BF7\u91CD\u65B0\u6CE8\u518C", Toast.LENGTH_SHORT).show();
				else
				if (userbean.code == 40302)
					Toast.makeText(fragment.context, "\u6635\u79F0\u5DF2\u5B58\u5728\uFF0C\u8BF7\u91CD\u65B0\u6CE8\u518C", Toast.LENGTH_SHORT).show();
				else
				if (userbean.code == 40317)
					Toast.makeText(fragment.context, "T+\u8D26\u53F7\u672A\u5F00\u653E", Toast.LENGTH_SHORT).show();
			} else
			{
				// A null result shows one fixed failure toast.
				Toast.makeText(fragment.context, "\u6CE8\u518C\u5931\u8D25", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * pwd is kept apart from the password passed to the superclass so that it can be saved
		 * once the reply reports success.
		 */
		RegisterResultTask(UserRegisterFragment fragment, String iconPath, String username, String nickname, String password,
				AbstractActivity abstractactivity, ProgressDialog progressdialog, String pwd)
		{
			super(iconPath, username, nickname, password, abstractactivity, progressdialog);
			this.fragment = fragment;
			this.pwd = pwd;
		}
	}
}
