// Stand-in for the Tencent QQ SDK's session token: access token, expiry time and open id.
package com.tencent.tauth;

import android.text.TextUtils;

public class QQToken {
	private final String appId;
	private String accessToken;
	private String openId;
	/** Expiry time, in milliseconds since the epoch. */
	private long expiresTime;

	QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	/** expiresIn is in seconds from now; one that is not a number leaves the session invalid. */
	void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
				&& System.currentTimeMillis() < expiresTime;
	}
}
