/*
 * A full-screen translucent dialog where the user types a search keyword and hands it to the
 * SearchInterFace callback given at launch. The search button and the keyboard's search action
 * follow the same path. Each checks that the trimmed text is not blank, calls search(position,
 * text) with the untrimmed text, and dismisses. Blank input shows a toast instead. A TextWatcher
 * shows a clear icon and swaps the cancel button for the search button while there is text. A
 * touch listener clears the text when that icon's area is tapped.
 */
package com.talmeria.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivio.R;
import com.talmeria.activity.MainActivity;

public class SearchInputFragment extends AbstarctMainDialogFragment {
	private static final String TAG = SearchInputFragment.class
			.getSimpleName();
	TextView mCancel;
	// 搜索输入框
	AutoCompleteTextView minpuText;

	ImageView mSearch;

	// 搜索delete图标
	Drawable mIconSearchClear;

	/**
	 * Receives the keyword. launch sets it before the dialog is shown.
	 */
	SearchInterFace mSearchInterFace;

	/**
	 * Passed to search() unchanged. Nothing in this class assigns it, so it stays 0 unless set
	 * from elsewhere in the package.
	 */
	int position;

	public static void launch(FragmentActivity mFragmentActivity,
			SearchInterFace SearchInterFace) {
		FragmentManager fm = mFragmentActivity.getSupportFragmentManager();
		SearchInputFragment dialog = new SearchInputFragment();
		dialog.mSearchInterFace = SearchInterFace;
		dialog.show(fm, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style has to be set before the dialog is created, so it comes before super.onCreate.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A dialog the system re-creates has no callback to search with, so it closes.
		if (mSearchInterFace == null) {
			dismiss();
		}
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fg_search_input, container, false);
	}

	@Override
	public void initData() {
		// Loaded once here. The TextWatcher attaches it as the right-hand drawable when text
		// appears.
		mIconSearchClear = getResources().getDrawable(
				R.drawable.cutting_delete);
	}

	@Override
	public void initView(View view) {
		minpuText = (AutoCompleteTextView) view.findViewById(R.id.textView2);
		mSearch = (ImageView) view.findViewById(R.id.search_iv);
        /* 设置EditText中ENTER键为“搜索”*/
		minpuText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		minpuText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		minpuText.setSingleLine(true);
		mCancel = (TextView) view.findViewById(R.id.textView1);

		// Posted so the keyboard request runs after the view is attached. The null check covers
		// the dialog having lost its activity by then.
		minpuText.post(new Runnable() {

			@Override
			public void run() {
				if (getMainActivity() != null) {
					InputMethodManager mInputMethodManager = (InputMethodManager) getMainActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					mInputMethodManager.showSoftInput(minpuText, 0);
				}
			}
		});
	}

	@Override
	protected void initHeadView(View view) {

	}

	@Override
	public String getPageName() {
		return "splash";
	}

	@Override
	public void initListener() {
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!minpuText.getText().toString().trim().equals("")) {
					// The callback gets the text untrimmed; only the blank check uses the trimmed
					// copy.
					mSearchInterFace.search(position, minpuText.getText()
							.toString());
					dismiss();
				} else {
					Toast.makeText(context, "请输入关键字哦！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		minpuText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (!minpuText.getText().toString().trim()
									.equals("")) {
								mSearchInterFace.search(position, minpuText
										.getText().toString());
								dismiss();
							} else {
								Toast.makeText(context, "请输入关键字哦！",
										Toast.LENGTH_SHORT).show();
							}
						}
						// Returning false leaves the key event to the editor's default handling,
						// even after a search.
						return false;
					}
				});
		minpuText.addTextChangedListener(tbxSearch_TextChanged);
		minpuText.setOnTouchListener(txtSearch_OnTouch);
	}

	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		// Records whether the box was empty at the last change, so views are swapped only when it
		// moves between empty and non-empty. It starts true to match the empty box at open.
		private boolean isnull = true;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				if (!isnull) {
					minpuText.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					mCancel.setVisibility(View.VISIBLE);
					mSearch.setVisibility(View.GONE);
					isnull = true;
				}
			} else if (isnull) {
				minpuText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						mIconSearchClear, null);
				mCancel.setVisibility(View.GONE);
				mSearch.setVisibility(View.VISIBLE);
				isnull = false;
			}
		}
	};

	// Clears the text when the clear icon at the right edge is tapped
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				// The hit zone is the rightmost 60 pixels (2 * 30), where the clear icon sits. A
				// tap there on an empty box falls through and returns false.
				if ((int) event.getX() > v.getWidth() - 2 * 30) {
					if (!TextUtils.isEmpty(minpuText.getText())) {
						minpuText.setText("");
						int inType = minpuText.getInputType(); // backup the
																// input type
						minpuText.setInputType(InputType.TYPE_NULL); // disable
																		// softinput

						minpuText.onTouchEvent(event); // call native handler

						minpuText.setInputType(inType);
						// Consumes the touch so it is not handled again as an ordinary touch on
						// the text.
						return true;
					}
				}
			}
			default:
				break;
			}
			return false;
		}

	};

	@Override
	public com.synoro.libary.d.BaseAsyncHttpClient getAsyncHttpClient() {
		// The dialog sends no requests of its own, so it has no client.
		return null;
	}

	@Override
	public MainActivity getMainActivity() {
		// The host must be a MainActivity, or this cast throws when the runnable in initView calls
		// it.
		return (MainActivity) getActivity();
	}

	/**
	 * Implemented by whoever calls launch; it receives the submitted keyword.
	 */
	public interface SearchInterFace {
		public void search(int position, String key);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
