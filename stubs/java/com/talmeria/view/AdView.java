// Stand-in for the ad service's interstitial ad view. It lists the ads' pages; a tap closes it
// (onAdClosed). With no ads (the list may be null) it closes at once, posted on the main thread.
package com.talmeria.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.model.bean.TableplaqueAdInfo;

import java.util.List;

public class AdView extends LinearLayout {

	public AdView(Context context, List<TableplaqueAdInfo> adInfos, final AdViewListener listener) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		if (adInfos != null) {
			for (TableplaqueAdInfo info : adInfos) {
				TextView text = new TextView(context);
				text.setText(info.getUrl());
				text.setTextColor(0xFFFFFFFF);
				addView(text);
			}
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClosed();
			}
		});
		if (adInfos == null || adInfos.isEmpty()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onAdClosed();
				}
			});
		}
	}
}
