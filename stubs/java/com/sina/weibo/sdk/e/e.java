// Stand-in for the Sina Weibo SDK's statuses API (obfuscated name). There is no Weibo server: a
// post made with the local identity's valid token completes with the new status as JSON, any other
// token fails; both on the main thread. A post is logged under the tag WeiboStatuses.
package com.sina.weibo.sdk.e;

import android.graphics.Bitmap;
import android.util.Log;

import com.sina.weibo.sdk.LocalIdentity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.d.c;
import com.sina.weibo.sdk.net.d;

import org.json.JSONException;
import org.json.JSONObject;

public class e {
	private final Oauth2AccessToken accessToken;

	public e(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	static boolean isLocalToken(Oauth2AccessToken token) {
		return token != null && token.isSessionValid() && LocalIdentity.token().equals(token.getToken());
	}

	/** Posts a status with an optional picture and location. */
	public void a(String status, Bitmap image, String lat, String lon, final d listener) {
		final String response;
		if (isLocalToken(accessToken)) {
			Log.i("WeiboStatuses", status);
			JSONObject json = new JSONObject();
			try {
				long id = System.currentTimeMillis();
				json.put("id", id);
				json.put("idstr", String.valueOf(id));
				json.put("text", status);
				json.put("user", new JSONObject().put("idstr", accessToken.getUid()));
			} catch (JSONException ex) {
				throw new IllegalStateException(ex);
			}
			response = json.toString();
		} else {
			response = null;
		}
		LocalIdentity.post(new Runnable() {
			@Override
			public void run() {
				if (response != null) {
					listener.onComplete(response);
				} else {
					listener.onWeiboException(new c("invalid_access_token"));
				}
			}
		});
	}
}
