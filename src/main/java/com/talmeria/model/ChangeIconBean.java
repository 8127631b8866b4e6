package com.talmeria.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeIconBean {

	public String msg;
	public int code;
	public String cacheKey;
	public String headUrl;

	public ChangeIconBean(int code, String msg, String cacheKey, String headUrl) {
		this.code = code;
		this.msg = msg;
		this.cacheKey = cacheKey;
		this.headUrl = headUrl;

	}

	public boolean isLogin() {

		// Code 2 means not logged in; any other code, including a missing one (0), counts as
		// logged in.
		return code != 2;
	}

	/**
	 * @param @return
	 * @return ChangeIconBean
	 * @throws
	 */
	public static ChangeIconBean readJson(String result) throws JSONException {

		// Logs the raw response before the empty check.
		Log.i(ChangeIconBean.class.getSimpleName(), "" + result);

		ChangeIconBean bean = null;

		// Returns null for empty text. Malformed JSON throws JSONException; without a "resp" object,
		// as in an error reply, the key and URL are empty.
		if (!TextUtils.isEmpty(result)) {

			JSONObject json = new JSONObject(result);

			int code = json.optInt("code");

			String msg = json.optString("msg");

			JSONObject resp = json.optJSONObject("resp");
			if (resp == null) resp = new JSONObject();

			String key = resp.optString("imageKey");
			String url = resp.optString("imageUrl");

			
			bean = new ChangeIconBean(code, msg, key, url);
		}
		return bean;
	}

}
