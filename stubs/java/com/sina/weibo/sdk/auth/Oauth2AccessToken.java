// Stand-in for the Sina Weibo SDK's OAuth2 access token: uid, token and expiry time, read from
// the values an authorisation returns.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	/** Expiry time, in milliseconds since the epoch. */
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.read(values);
		return accessToken;
	}

	/** Reads uid, access_token and expires_in (seconds from now); anything missing leaves the token invalid. */
	protected void read(Bundle values) {
		if (values == null) {
			return;
		}
		uid = values.getString("uid", "");
		token = values.getString("access_token", "");
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "")) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
