// Stand-in for the Sina Weibo SDK's single sign-on. There is no Weibo client or server: signing in
// answers at once with the local identity (see LocalIdentity), on the main thread, so the app goes
// on to its own third-party login.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.LocalIdentity;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		// The Weibo SDK would open the Weibo client's sign-in screen first; here no screen
		// appears.
		LocalIdentity.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(LocalIdentity.authValues());
			}
		});
	}

	/**
	 * Hands on the result of the Weibo client's sign-in screen; no such screen is started here,
	 * so there is nothing to hand on.
	 */
	public void a(int requestCode, int resultCode, Intent data) {
	}
}
