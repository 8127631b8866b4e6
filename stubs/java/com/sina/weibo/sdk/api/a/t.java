// Stand-in for the Sina Weibo SDK's factory of the share API (obfuscated name).
package com.sina.weibo.sdk.api.a;

import android.content.Context;

public class t {

	public static h a(Context context, String appKey) {
		return new h();
	}
}
