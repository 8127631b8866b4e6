// Stand-in for the Sina Weibo SDK's authorisation settings under their obfuscated name: the same
// as auth.WeiboAuth.
package com.sina.weibo.sdk.a;

import android.content.Context;

import com.sina.weibo.sdk.auth.WeiboAuth;

public class b extends WeiboAuth {

	public b(Context context, String appKey, String redirectUrl, String scope) {
		super(context, appKey, redirectUrl, scope);
	}
}
