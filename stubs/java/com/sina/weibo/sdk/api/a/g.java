// Stand-in for the Sina Weibo SDK's handler of the Weibo client app's answers (obfuscated name).
package com.sina.weibo.sdk.api.a;

public interface g {

	interface b {
		void onResponse(d response);
	}
}
