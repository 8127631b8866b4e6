/*
 * Edits one field of a user profile, picked by the integer "type" argument: 1 for the nickname, 2
 * for sex, 3 for the signature. initData reads the UserBean and the type from the arguments, shows
 * the matching section and fills the inputs, so initView must already have found the views. The
 * submit button posts the one changed value with the user's token through the activity's client.
 * On code 20000 it writes the value into the shared UserBean, hands display text to the
 * CommitFinishLinener and pops the fragment. The nickname box also gets a clear icon that appears
 * while it has text and empties the box when its right edge is tapped.
 */
package com.talmeria.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.d.BaseAsyncHttpClient;
import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.HttpCodeBean;
import com.talmeria.model.UserBean;
import com.talmeria.util.Config;

import org.apache.http.Header;

public class UserInfoUpdateFragment extends AbstarctMainFragment {
	/**
	 * Argument key under which the caller stores the UserBean to edit; the field type is passed
	 * separately under "type".
	 */
	public static final String KEY = "AKEY";
	private LinearLayout backLayout;
	private TextView rightImageButton;
	private TextView titleTextView1;
	private TextView titleTextView2;
	private TextView titleTextView3;

	private LinearLayout nicknameLayout;
	private LinearLayout signatureLayout;
	private LinearLayout sexLayout;

	private RelativeLayout maleLayout;
	private RelativeLayout femaleLayout;
	AutoCompleteTextView userNickname;
	private EditText userSignature;

	ImageView maleIv;
	ImageView femaleIv;

	UserBean mUserBean;

	/**
	 * Which field is being edited, copied from the arguments in initData; any value other than 1,
	 * 2 or 3 makes no section visible there and makes submit do nothing.
	 */
	int type = 0;
	/**
	 * Receives the display text of a saved value; when it is null, a successful save updates
	 * neither the bean nor the screen and the fragment stays open.
	 */
	CommitFinishLinener lisLinener;

	public CommitFinishLinener getLisLinener() {
		return lisLinener;
	}

	public void setLisLinener(CommitFinishLinener lisLinener) {
		this.lisLinener = lisLinener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public BaseAsyncHttpClient getAsyncHttpClient() {
		return getMainActivity().getClient();
	}

	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return this.inflater.inflate(R.layout.user_info_update_view, container,
				false);
	}

	@Override
	protected void initHeadView(View view) {

	}

	@Override
	public void initListener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before popping the fragment, so it is not left up over the
				// previous screen.
				hideInputMethod();
				getMainActivity().removeFragment();
			}
		});
		rightImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each submit builds a fresh progress dialog and dispatches on type; the sex
				// branch has no text field, so it hides no keyboard.
				if (type == 1) {
					changeUserNickName(newProgressDialog());
					hideInputMethod();
				} else if (type == 2) {
					changeUserSex(newProgressDialog());
				} else if (type == 3) {
					changeUserSignature(newProgressDialog());
					hideInputMethod();
				}
			}
		});
		userNickname.setOnTouchListener(nicknameClearOnTouch);
		userNickname.addTextChangedListener(nicknameClearIconWatcher);
		// The two choices act as a radio pair: tapping one shows its check image and hides the
		// other, and getSex later reads the choice back from these visibilities.
		maleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				maleIv.setVisibility(View.VISIBLE);
				femaleIv.setVisibility(View.GONE);
			}
		});
		femaleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				maleIv.setVisibility(View.GONE);
				femaleIv.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Validates the trimmed nickname before showing the dialog, so an empty or blank entry only
	 * shows a toast and sends no request.
	 */
	final void changeUserNickName(final ProgressDialog mDialog) {
		// Sets the token header on the activity's shared client before the post that needs it.
		getMainActivity().getClient().addHeader("token", mUserBean.token);
		BaseRequestParams params = new BaseRequestParams();
		final String nickName = userNickname.getText().toString().trim();
		if (nickName == null || nickName.equals("")) {
			Toast.makeText(context, "请输入您的新昵称！", Toast.LENGTH_SHORT).show();
			return;
		}
		mDialog.show();
		params.put("nickname", nickName);
		getMainActivity().getClient().post(getMainActivity(),
				Config.GET_CHANGE_USERNICKNAME_URL(), params,
				new TypedResponseHandler<HttpCodeBean>() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseString,
							HttpCodeBean errorResponse) {

						Toast.makeText(context, "修改失败，请重试！",
								Toast.LENGTH_SHORT).show();
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString, HttpCodeBean response) {
						// Skips all UI work if the fragment is no longer attached to an activity
						// when the response arrives.
						if (getMainActivity() == null) {
							return;
						}
						// Only 20000 counts as success; 40317 and 40302 each get their own toast,
						// and any other code just closes the dialog.
						if (response.code == 20000) {
							Toast.makeText(context, "昵称修改成功！",
									Toast.LENGTH_SHORT).show();
							// The bean and the listener are updated, and the fragment removed,
							// only when a listener is set.
							if (lisLinener != null) {
								mUserBean.nickName = nickName;
								lisLinener.commitFinish(nickName);
								getMainActivity().removeFragment();
							}
						} else if (response.code == 40317) {
							Toast.makeText(context, "T+帐号未开放！",
									Toast.LENGTH_SHORT).show();
						} else if (response.code == 40302) {
							Toast.makeText(context, "昵称重复啦，重新输入吧！",
									Toast.LENGTH_SHORT).show();
						}
						mDialog.dismiss();
					}

					// Turns the raw body into an HttpCodeBean whose code field drives onSuccess.
					@Override
					protected HttpCodeBean parseResponse(String rawJsonData)
							throws Throwable {
						return HttpCodeBean.readJson(rawJsonData);
					}
				});
	}

	/**
	 * Same flow as changeUserNickName but for the signature, sent as the "description" parameter;
	 * on success the keyboard is hidden again before the fragment is removed.
	 */
	final void changeUserSignature(final ProgressDialog mDialog) {
		getMainActivity().getClient().addHeader("token", mUserBean.token);
		BaseRequestParams params = new BaseRequestParams();
		final String signature = userSignature.getText().toString().trim();
		if (signature == null || signature.equals("")) {
			Toast.makeText(context, "请输入您的个性签名！", Toast.LENGTH_SHORT).show();
			return;
		}
		mDialog.show();
		params.put("description", signature);
		getMainActivity().getClient().post(getMainActivity(),
				Config.GET_CHANGE_USERDES_URL(), params,
				new TypedResponseHandler<HttpCodeBean>() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseString,
							HttpCodeBean errorResponse) {

						Toast.makeText(context, "修改失败，请重试！",
								Toast.LENGTH_SHORT).show();
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString, HttpCodeBean response) {
						if (getMainActivity() == null) {
							return;
						}
						if (response.code == 20000) {
							Toast.makeText(context, "个性签名修改成功！",
									Toast.LENGTH_SHORT).show();
							hideInputMethod();
							if (lisLinener != null) {
								mUserBean.description = signature;
								lisLinener.commitFinish(signature);
								getMainActivity().removeFragment();
							}
						} else if (response.code == 40308) {
							Toast.makeText(context, "修改失败，请重试！",
									Toast.LENGTH_SHORT).show();
						}
						mDialog.dismiss();
					}

					@Override
					protected HttpCodeBean parseResponse(String rawJsonData)
							throws Throwable {
						return HttpCodeBean.readJson(rawJsonData);
					}
				});
	}

	/**
	 * There is no input check here: the dialog is shown at once and whatever getSex returns is
	 * posted as "sex".
	 */
	final void changeUserSex(final ProgressDialog mDialog) {
		mDialog.show();
		getMainActivity().getClient().addHeader("token", mUserBean.token);
		final String sex = getSex();
		BaseRequestParams params = new BaseRequestParams();
		params.put("sex", sex);
		getMainActivity().getClient().post(getMainActivity(),
				Config.GET_CHANGE_USERSEX_URL(), params,
				new TypedResponseHandler<HttpCodeBean>() {

					@Override
					protected HttpCodeBean parseResponse(String rawJsonData)
							throws Throwable {
						return HttpCodeBean.readJson(rawJsonData);
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers, Throwable throwable,
							String responseString, HttpCodeBean errorResponse) {

						Toast.makeText(context, "修改失败，请重试！",
								Toast.LENGTH_SHORT).show();
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(
							int statusCode,
							org.apache.http.Header[] headers,
							String responseString,
							com.talmeria.model.HttpCodeBean response) {
						if (getMainActivity() == null) {
							return;
						}
						if (response.code == 20000) {
							Toast.makeText(context, "性别修改成功！",
									Toast.LENGTH_SHORT).show();
							if (lisLinener != null) {
								// Stores the raw "male" or "female" value in the bean but passes
								// the listener the matching Chinese label for display.
								mUserBean.sex = sex;
								if (sex.equals("male")) {
									lisLinener.commitFinish("男");
								} else if (sex.equals("female")) {
									lisLinener.commitFinish("女");
								}
								getMainActivity().removeFragment();
							}
						} else if (response.code == 40308) {
							Toast.makeText(context, "修改失败，请重试！",
									Toast.LENGTH_SHORT).show();
						}
						mDialog.dismiss();
					}
				});
	}

	/**
	 * Reads the choice back from the check images, testing male first; returns null when neither
	 * is visible.
	 */
	private String getSex() {
		String sexType = null;
		if (maleIv.getVisibility() == View.VISIBLE) {
			sexType = "male";
		} else if (femaleIv.getVisibility() == View.VISIBLE) {
			sexType = "female";
		}
		return sexType;
	}

	/**
	 * Callback to whoever opened the fragment, given the text to show for the saved field.
	 */
	public interface CommitFinishLinener {
		public void commitFinish(String name);
	}

	@Override
	public void initView(View view) {
		backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
		// The third title text serves as the submit button, and the second title text is hidden.
		rightImageButton = (TextView) view.findViewById(R.id.title_text3);
		rightImageButton.setText("提交");
		titleTextView1 = (TextView) view.findViewById(R.id.title_text1);
		titleTextView2 = (TextView) view.findViewById(R.id.title_text2);
		titleTextView2.setVisibility(View.GONE);
		nicknameLayout = (LinearLayout) view.findViewById(R.id.nickname_layout);
		sexLayout = (LinearLayout) view.findViewById(R.id.sex_layout);
		signatureLayout = (LinearLayout) view
				.findViewById(R.id.signature_layout);

		userNickname = (AutoCompleteTextView) view
				.findViewById(R.id.nickname_et);
		userNickname.setCursorVisible(true);

		userSignature = (EditText) view.findViewById(R.id.signature_et);

		maleIv = (ImageView) view.findViewById(R.id.male_iv);
		femaleIv = (ImageView) view.findViewById(R.id.female_iv);

		maleLayout = (RelativeLayout) view.findViewById(R.id.male_layout);
		femaleLayout = (RelativeLayout) view.findViewById(R.id.female_layout);
		// Loaded here because the nickname text watcher shows this drawable as the clear icon.
		mIconSearchClear = getResources().getDrawable(R.drawable.change_cancel);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public void initData() {
		// The arguments must hold the UserBean under KEY and the field type under "type".
		mUserBean = (UserBean) getArguments().get(KEY);
		type = getArguments().getInt("type");
		if (type == 1) {
			titleTextView1.setText("昵称");
			nicknameLayout.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			titleTextView1.setText("性别");
			sexLayout.setVisibility(View.VISIBLE);
		} else if (type == 3) {
			titleTextView1.setText("个性签名");
			signatureLayout.setVisibility(View.VISIBLE);
		}
		// Every input is prefilled regardless of type; the signature box is left untouched when
		// the stored description is empty.
		userNickname.setText(mUserBean.nickName);
		if (!mUserBean.description.equals("")) {
			userSignature.setText(mUserBean.description);
		}
		// Any sex value other than "male", including an unrecognized one, marks the female choice,
		// so some choice is shown as selected.
		if (mUserBean.sex.equals("male")) {
			maleIv.setVisibility(View.VISIBLE);
		} else if (mUserBean.sex.equals("female")) {
			femaleIv.setVisibility(View.VISIBLE);
		} else {
			femaleIv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clear icon drawn at the right end of the nickname box; set in initView.
	 */
	Drawable mIconSearchClear;
	/**
	 * 点击输入框右侧的清除图标时清空昵称
	 */
	private View.OnTouchListener nicknameClearOnTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			switch (event.getAction()) {
			// Only a finger release is handled; other actions return false and pass through.
			case MotionEvent.ACTION_UP:
				int x = (int) event.getX();
				// Treats a release within the rightmost 60 pixels of a non-empty box as a tap on
				// the clear icon; for example, on a 500-pixel-wide view an x of 441 or more clears
				// it.
				if ((x > v.getWidth() - 60)
						&& !TextUtils.isEmpty(userNickname.getText())) {
					// Forwards the release to the view while its input type is TYPE_NULL, then
					// restores the saved type, so the view handles the touch with text input
					// switched off.
					int etInputType = userNickname.getInputType();
					userNickname.setInputType(InputType.TYPE_NULL);
					userNickname.onTouchEvent(event);
					userNickname.setInputType(etInputType);

					userNickname.setText("");
					// Returning true consumes the event, so the view's normal touch handling does
					// not run as well.
					result = true;
				}
				break;
			}
			return result;
		}
	};

	/**
	 * 检查输入框的是否为空
	 */
	private TextWatcher nicknameClearIconWatcher = new TextWatcher() {
		// Remembers whether the box was empty, so the drawable is swapped only on a change between
		// empty and non-empty, not on every keystroke.
		boolean isnull = true;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				if (!isnull) {
					userNickname.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					isnull = true;
				}
			} else {
				if (isnull) {
					userNickname.setCompoundDrawablesWithIntrinsicBounds(null,
							null, mIconSearchClear, null);
					isnull = false;
				}
			}
		}
	};

	/**
	 * Because setCancelable(false) runs after setCanceledOnTouchOutside(true), neither the back
	 * key nor an outside tap closes the dialog; it closes only through the dismiss calls in the
	 * request callbacks.
	 */
	final ProgressDialog newProgressDialog() {
		ProgressDialog mDialog = new ProgressDialog(context);
		mDialog.setMessage("提交中");
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setMax(100);
		mDialog.setCancelable(false);
		return mDialog;
	}

	/**
	 * Uses the window token of whichever view holds focus; with nothing focused it returns without
	 * calling the input manager.
	 */
	final void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getMainActivity().getCurrentFocus();
		if (focusView == null) {
			return;
		}
		imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
	}
}
