// Stand-in for the Tencent QQ SDK's user info API. There is no QQ server: it answers with the
// local identity's profile (see com.tencent.tauth.LocalIdentity) when the session is that
// identity's and valid, else with an error; on the main thread.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.LocalIdentity;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean valid = LocalIdentity.isLocal(token);
		LocalIdentity.post(new Runnable() {
			@Override
			public void run() {
				if (valid) {
					listener.onComplete(LocalIdentity.userInfo());
				} else {
					listener.onError(new UiError(100030, "token is invalid", null));
				}
			}
		});
	}
}
