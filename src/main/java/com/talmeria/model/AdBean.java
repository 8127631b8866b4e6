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
	public static AdBean readJson(JSONObject j) {
		AdBean b = new AdBean();
		b.id = j.optString("id");
		b.name = j.optString("name");
		b.desc = j.optString("description");
		b.iconurl = j.optString("iconUrl");
		b.thumbImageUrl = j.optString("imageUrl");
		// The image URL itself serves as the cache key.
		b.thumbCacheKey = b.thumbImageUrl;
		b.type = j.optString("type");

		b.targetUrl = j.optString("targetUrl");
		b.packageName = j.optString("pkg");

		// imageSize is "W*H", e.g. "720*1280" gives width 720 and height 1280. A missing or
		// malformed size leaves 0, or sets only the width when just the first part parses.
		String size = j.optString("imageSize");
		try {
			String[] wh = size.split("\\*");
			b.thumbW = Integer.parseInt(wh[0]);
			b.thumbH = Integer.parseInt(wh[1]);
		} catch (Exception e) {

		}

		return b;
	}
}
