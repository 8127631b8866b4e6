// Stand-in for the Sina Weibo SDK's listener of an API request (obfuscated name).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.d.c;

public interface d {
	void onComplete(String response);

	void onWeiboException(c e);
}
