// Stand-in for the ad service's full-screen ad view. There is no ad to show: the view stays empty
// and reports "no ad" (onSplashLoadFailed) to its listener, posted on the main thread.
package com.talmeria.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talmeria.model.bean.FullScreenAdInfo;

public class FullScreenView extends View {

	public FullScreenView(Context context, final SplashAdListener listener, int bottomHeight, long showMs,
			boolean skippable, boolean needReport, String adId, FullScreenAdInfo info) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSplashLoadFailed();
			}
		});
	}
}
