// Stand-in for the ad service's provider of one type of ad. There is no ad server: ad events are
// only logged.
package com.talmeria.core;

import android.content.Context;

import com.talmeria.model.bean.AdInfo;
import com.talmeria.tools.AdLogger;

public class AdProvider<T extends AdInfo> {
	private final int adType;

	private AdProvider(int adType) {
		this.adType = adType;
	}

	public static <T extends AdInfo> AdProvider<T> getInstance(Context context, int adType) {
		return new AdProvider<T>(adType);
	}

	/** Reports an event of an ad (4 click, 7 install). */
	public void reportAdEvent(Context context, AdInfo adInfo, int event) {
		AdLogger.log("ad event " + event + " type " + adType + ": " + (adInfo == null ? null : adInfo.getUrl()));
	}
}
