// Stand-in for the Tencent QQ SDK's entry point (sign-in and session). There is no QQ client or
// server: signing in answers at once with the local identity (see LocalIdentity), on the main
// thread, so the app goes on to its own third-party login.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		// The QQ SDK would first show the QQ client or a web sign-in page to the user; here no
		// screen appears and no user input is awaited.
		LocalIdentity.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(LocalIdentity.loginValues());
			}
		});
		return 0;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.setAccessToken(null, "0");
		token.setOpenId(null);
	}
}
