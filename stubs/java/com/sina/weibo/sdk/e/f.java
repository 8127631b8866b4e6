// Stand-in for the Sina Weibo SDK's users API (obfuscated name). There is no Weibo server: it
// answers for the local identity (see LocalIdentity) when the token is that identity's and valid.
package com.sina.weibo.sdk.e;

import com.sina.weibo.sdk.LocalIdentity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class f {
	private final Oauth2AccessToken accessToken;

	public f(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The user's profile as JSON (synchronous: callers run it off the main thread). */
	public String a(long uid) {
		if (!e.isLocalToken(accessToken)) {
			return "{\"error\":\"invalid_access_token\",\"error_code\":21332}";
		}
		return LocalIdentity.profile(uid);
	}
}
