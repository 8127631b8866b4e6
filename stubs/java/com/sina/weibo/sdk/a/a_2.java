// Stand-in for the Sina Weibo SDK's access token under its obfuscated name: the same token as
// auth.Oauth2AccessToken.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class a_2 extends Oauth2AccessToken {

	/** Parses the values an authorisation returns. */
	public static a_2 a(Bundle values) {
		a_2 accessToken = new a_2();
		accessToken.read(values);
		return accessToken;
	}

	/** Whether the token is set and not expired. */
	public boolean a() {
		return isSessionValid();
	}
}
