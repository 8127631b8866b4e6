/*
 * Parses banner entries from a server reply: getBannerBeans(String) finds resp.banners and passes
 * the array to getBannerBeans(JSONArray), which builds one bean per element with readJson.
 */
package com.talmeria.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerBean {
  public enum Adtype {
    app, web, journal
  }// 广告类型 ,应用、web、全面的

  public String id;// id

  public String name;// 广告标题

  public String desc;// 广告描述

  public String imageUrl;// 展示图url

  public String imagecacheKey;// 服务器返回的缓存key

  public String type;

  public JSONObject targetJson;

  /**
   * @Title: readJson
   * @Description: 只能解析单个对象
   * @param @param j
   * @param @return
   * @return BannerBean
   * @throws
   */
  public static BannerBean readJson(JSONObject object) {
    BannerBean bean = new BannerBean();
    bean.id = object.optString("id");
    bean.name = object.optString("name");
    bean.desc = object.optString("description");
    bean.imageUrl = object.optString("imageUrl");
    bean.imagecacheKey = object.optString("imageKey");
    bean.type = object.optString("type");
    // targetUrl carries JSON text for the target; when it is absent or not a JSON object,
    // targetJson stays null and only a stack trace is printed.
    try {
      bean.targetJson = new JSONObject(object.optString("targetUrl"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bean;
  }

  public static ArrayList<BannerBean> getBannerBeans(String result) throws Exception {
    ArrayList<BannerBean> list = null;
    // Returns null, not an empty list, for empty text or when the banners array is missing or
    // empty.
    if (!TextUtils.isEmpty(result)) {
      JSONObject object = new JSONObject(result);
      JSONObject resp = object.optJSONObject("resp");
      JSONArray array = resp.optJSONArray("banners");
      if (array != null && array.length() >= 1) {
        list = getBannerBeans(array);
      }
    }
    return list;
  }


  /**
   * Keeps the array order, one bean per element.
   */
  public static ArrayList<BannerBean> getBannerBeans(JSONArray array) throws Exception {
    ArrayList<BannerBean> list = new ArrayList<BannerBean>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject json = array.optJSONObject(i);
      list.add(readJson(json));
    }
    return list;
  }

}
