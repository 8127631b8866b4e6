/*
 * Holds one advertisement that readJson builds from a single JSON object by filling the public
 * fields directly.
 */
package com.talmeria.model;

import org.json.JSONObject;

public class AdBean {
	public enum Adtype {
		app, web
	}// 广告类型 ,应用、web

	public String id;// id

	public String name;// 广告标题

	public String desc;// 广告描述

	public String iconurl;// 图标的url

	public String thumbImageUrl;// 展示图url

	public String thumbCacheKey;// 服务器返回的缓存key

	public int thumbW;// 图片宽

	public int thumbH;// 图片高

	public String type;

	public String targetUrl;

	public String packageName;

	/**
	 * @Title: readJson
	 * @Description: 只能解析单个对象
	 * @param @param j
	 * @param @return
	 * @return AdBean
	 * @throws
	 */
	public static AdBean readJson(JSONObject json) {
		AdBean bean = new AdBean();
		bean.id = json.optString("id");
		bean.name = json.optString("name");
		bean.desc = json.optString("description");
		bean.iconurl = json.optString("iconUrl");
		bean.thumbImageUrl = json.optString("imageUrl");
		// The image URL doubles as the cache key.
		bean.thumbCacheKey = bean.thumbImageUrl;
		bean.type = json.optString("type");

		bean.targetUrl = json.optString("targetUrl");
		bean.packageName = json.optString("pkg");

		// imageSize is width and height joined by an asterisk, so 640*360 gives 640 and 360. A
		// missing or malformed value leaves both at 0, or sets only the width when the height part
		// is bad.
		String size = json.optString("imageSize");
		try {
			String[] sizes = size.split("\\*");
			bean.thumbW = Integer.parseInt(sizes[0]);
			bean.thumbH = Integer.parseInt(sizes[1]);
		} catch (Exception e) {

		}

		return bean;
	}
}
