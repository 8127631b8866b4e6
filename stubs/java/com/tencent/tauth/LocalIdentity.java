// Part of the Tencent QQ SDK stand-in: the local QQ identity that sign-in answers with, and the
// main-thread delivery of the SDK's callbacks. The identity comes from system properties, each
// with a default: stub.qq.openid, stub.qq.token, stub.qq.nickname, stub.qq.gender (男 or 女) and
// stub.qq.avatar (profile image URL).
package com.tencent.tauth;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalIdentity {
	/** Lifetime of a token handed out at sign-in, in seconds (30 days). */
	public static final long EXPIRES_IN = 30L * 24 * 60 * 60;

	private LocalIdentity() {
	}

	public static String openId() {
		return System.getProperty("stub.qq.openid", "0000000000000000000000000000A001");
	}

	public static String token() {
		return System.getProperty("stub.qq.token", "local-qq-token");
	}

	/** What a sign-in returns: access_token, expires_in (seconds) and openid. */
	public static JSONObject loginValues() {
		try {
			return new JSONObject().put("ret", 0).put("access_token", token())
					.put("expires_in", String.valueOf(EXPIRES_IN)).put("openid", openId());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's profile as the user info API gives it. */
	public static JSONObject userInfo() {
		try {
			return new JSONObject().put("ret", 0).put("msg", "")
					.put("nickname", System.getProperty("stub.qq.nickname", "QQ用户"))
					.put("gender", System.getProperty("stub.qq.gender", "男"))
					.put("figureurl_qq_2", System.getProperty("stub.qq.avatar", ""));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether a token is the local identity's and still valid. */
	public static boolean isLocal(QQToken token) {
		return token != null && token.isSessionValid() && token().equals(token.getAccessToken())
				&& openId().equals(token.getOpenId());
	}

	/** The SDK answers on the main thread, after the call that asked has returned. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
