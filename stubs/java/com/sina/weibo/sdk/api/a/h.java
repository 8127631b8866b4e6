// Stand-in for the Sina Weibo SDK's share API (obfuscated name). Sharing goes through the Weibo
// client app, which is not installed here: it is never supported, so the app posts through the
// statuses API (com.sina.weibo.sdk.e.e) instead.
package com.sina.weibo.sdk.api.a;

import android.content.Intent;

import com.sina.weibo.sdk.d.e;

public class h {

	h() {
	}

	/** Whether sharing through the Weibo client app is supported. */
	public boolean a() {
		return false;
	}

	/** Registers the app with the Weibo client app. */
	public boolean d() {
		return false;
	}

	/** Checks that the Weibo client app can take a share. */
	public boolean a(boolean showDownloadDialog) {
		throw new e("Weibo client is not installed");
	}

	/** Whether the Weibo client app's version supports several parts in one message. */
	public boolean b() {
		return false;
	}

	/** Sends a share request to the Weibo client app. */
	public boolean a(n request) {
		return false;
	}

	/** Hands the Weibo client app's answer in an intent to the handler; there is none here. */
	public boolean a(Intent intent, g.b handler) {
		return false;
	}
}
