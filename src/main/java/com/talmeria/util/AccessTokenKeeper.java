/*
 * Saves the uid, token and expiry of a token as three entries in one private preferences file,
 * reads them back into a fresh a_2, and clears that file.
 */
package com.talmeria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo access token in SharedPreferences, so a later start can share without
 * signing in again.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		// commit writes synchronously; its boolean result is ignored.
		prefs(context).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	/**
	 * Never null: with nothing saved the token is empty, so it is not valid.
	 */
	public static a_2 readAccessToken(Context context) {
		// A null context yields this object with none of its values set.
		a_2 token = new a_2();
		if (context == null) {
			return token;
		}
		SharedPreferences pref = prefs(context);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		// 0 when nothing was saved.
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	public static void clear(Context context) {
		if (context == null) {
			return;
		}
		// Removes every entry of this preferences file, not only the three keys.
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
