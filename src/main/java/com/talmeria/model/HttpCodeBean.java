/*
 * Reads code and msg from a JSON reply; isLogin is false only when the code is 2.
 */
package com.talmeria.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HttpCodeBean
 * @Description: Http码验证
 * 
 */
public class HttpCodeBean {

  public String msg;
  public int code;

  public HttpCodeBean(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }

  public boolean isLogin() {
    return code != 2;
  }

  /**
   * Returns null for empty text and throws JSONException for malformed JSON; a missing code reads
   * as 0 and a missing msg as empty.
   */
  public static HttpCodeBean readJson(String result) throws JSONException {
    HttpCodeBean bean = null;
    if (!TextUtils.isEmpty(result)) {
      JSONObject json = new JSONObject(result);
      if (json != null) {
        bean = new HttpCodeBean(json.optInt("code"), json.optString("msg"));
      }
    }
    return bean;
  }
}
