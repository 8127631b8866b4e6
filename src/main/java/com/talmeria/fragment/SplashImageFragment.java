/*
 * Full-screen dialog that shows a splash image for up to five seconds. launch shows it through the
 * support FragmentManager under the class name tag. initData picks the bundled drawable when
 * SplashManager returns no path, or otherwise decodes that file at display size. onResume starts a
 * countdown and onPause cancels it; either the finished countdown or a tap on the root calls
 * onForward, which dismisses. dismiss writes the guidefirst preference before closing.
 */
package com.talmeria.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synoro.libary.http.AsyncHttpClient;
import com.synoro.libary.image.ImageFile;
import com.synoro.libary.preference.PreferenceHelper;
import com.synoro.libary.ui.RecyclingImageView;
import com.synoro.libary.util.BitmapUtil;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.manager.SplashManager;
import com.talmeria.util.CtxUtil;

import java.io.File;

public class SplashImageFragment extends AbstarctMainDialogFragment {
	private static final String TAG = SplashImageFragment.class.getSimpleName();
	private static final String GUIDEFIRST = "guidefirst";
	/**
	 * Static, so it is shared across instances; getNewDatas reports it.
	 */
	private static boolean isNew = false;
	private CountDownTimer splashCDT;
	private FrameLayout splash_root;
	private RecyclingImageView splash_image;
	private TextView mLabel;

	public static void launch(FragmentActivity startActivity) {
		FragmentManager fm = startActivity.getSupportFragmentManager();
		SplashImageFragment dialog = new SplashImageFragment();
		dialog.show(fm, TAG);
	}

	public static boolean getNewDatas() {
		return isNew;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Style and cancelable flag are set before super.onCreate so they apply when the dialog is
		// built.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
		setCancelable(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// A new five-second timer starts on every resume; as onPause cancels the old one, coming
		// back after a pause restarts the full wait.
		startTimerCutDown();
		super.onResume();
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fg_splash_image, container, false);
	}

	@Override
	public void initView(View view) {
		splash_root = (FrameLayout) view.findViewById(R.id.splash_root);
		splash_image = (RecyclingImageView) view.findViewById(R.id.splash_image);
		mLabel = (TextView) view.findViewById(R.id.textView1);
		// The label stays hidden; initData still sets its typeface.
		mLabel.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		splash_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onForward();
			}
		});
	}

	final void onForward() {
		dismiss();
	}

	@Override
	protected void initHeadView(View view) {

	}

	@Override
	public void initData() {
		String path = SplashManager.getInstance().getSplashPath(getMainActivity());
		// A null or empty path falls back to the bundled splash drawable.
		if (TextUtils.isEmpty(path)) {
			// Default picture
			splash_image.setImageBitmap(BitmapUtil.decodeResource(context,
					R.drawable.splash));
		}
		else {
			File file = new File(path);
			ImageFile imageFile = new ImageFile(file);
			// The file is decoded against the display width and height of the hosting activity.
			splash_image.setImageBitmap(BitmapUtil.decodeFile(getMainActivity(), imageFile, getMainActivity()
					.getDisplayW(), getMainActivity().getDisplayH(), false));
		}

		mLabel.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
	}

	@Override
	public AsyncHttpClient getAsyncHttpClient() {
		return null;
	}

	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	private void startTimerCutDown() {
		// 5000 ms total with 1000 ms ticks; onTick is empty, so only onFinish matters.
		splashCDT = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				onForward();
			}
		};
		splashCDT.start();
	}

	@Override
	public void onPause() {
		if (null != splashCDT) {
			splashCDT.cancel();
		}
		super.onPause();
	}

	@Override
	public String getPageName() {
		return "splash";
	}

	@Override
	public void dismiss() {
		// Overriding dismiss makes both the tap path and the timer path store guidefirst as 0
		// before the dialog closes.
		PreferenceHelper.getInstance().putInt(getActivity(), GUIDEFIRST, 0);
		CtxUtil.getVersionCode(getMainActivity());
		super.dismiss();
	}

}
