// Part of the Sina Weibo SDK stand-in: the local Weibo identity that sign-in answers with, and the
// main-thread delivery of the SDK's callbacks. The identity comes from system properties, each
// with a default: stub.weibo.uid, stub.weibo.token, stub.weibo.name, stub.weibo.gender (m, f or
// n), stub.weibo.avatar (profile image URL) and stub.weibo.description.
package com.sina.weibo.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalIdentity {
	/** Lifetime of a token handed out at sign-in, in seconds (30 days). */
	public static final long EXPIRES_IN = 30L * 24 * 60 * 60;

	private LocalIdentity() {
	}

	public static String uid() {
		return System.getProperty("stub.weibo.uid", "1000000001");
	}

	public static String token() {
		return System.getProperty("stub.weibo.token", "local-weibo-token");
	}

	/** What an authorisation returns: uid, access_token and expires_in (seconds), as strings. */
	public static Bundle authValues() {
		Bundle values = new Bundle();
		values.putString("uid", uid());
		values.putString("access_token", token());
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		return values;
	}

	/** The user's profile as the users API gives it, or an error object for any other uid. */
	public static String profile(long uid) {
		JSONObject json = new JSONObject();
		try {
			if (!String.valueOf(uid).equals(uid())) {
				json.put("error", "User does not exists!");
				json.put("error_code", 20003);
				return json.toString();
			}
			String name = System.getProperty("stub.weibo.name", "微博用户" + uid);
			json.put("id", uid);
			json.put("idstr", String.valueOf(uid));
			json.put("screen_name", name);
			json.put("name", name);
			json.put("gender", System.getProperty("stub.weibo.gender", "m"));
			json.put("profile_image_url", System.getProperty("stub.weibo.avatar", ""));
			json.put("description", System.getProperty("stub.weibo.description", ""));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	/** The SDK answers on the main thread, after the call that asked has returned. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
