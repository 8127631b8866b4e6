/*
 * Parses periodical JSON into album beans, either one from resp.periodical or a list from
 * resp.periodicals, tagging each with ContentBean.ALBUM as its dectype. Missing fields fall back
 * to the opt getters' empty string, zero or false.
 */
package com.talmeria.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RecAlbumBean
 * @Description: 铃声专辑数据模型
 */
public class RecAlbumBean extends ContentBean {

	public String mtitle;
	public int mCropNum;
	public int mMusicNum;
	public int mPlayNum;
	public String videoUrl;// 视频Url
	public String mVol;// 本期第几期
	public String mContent;// 本期概要
	public ImageItemBean mImageItemBean;

	private static final long serialVersionUID = 3815286068241694085L;

	/**
	 * Unlike MediaBean, the type argument is passed on to ImageItemBean.readJson as well as being
	 * stored in dectype.
	 */
	@Override
	public void readJson(JSONObject jsonObject, String type)
			throws JSONException {
		id = jsonObject.optString("id");
		mtitle = jsonObject.optString("title");
		mContent = jsonObject.optString("description");
		videoUrl = jsonObject.optString("videoUrl");
		praiseNum = jsonObject.optInt("praiseNum");
		mCropNum = jsonObject.optInt("cropNum");
		mPlayNum = jsonObject.optInt("playNum");
		mMusicNum = jsonObject.optInt("musicNum");

		mVol = jsonObject.optString("vol");
		this.dectype = type;
		isFav = jsonObject.optBoolean("praise");
		createDate = jsonObject.optLong("createDate");
		mImageItemBean = new ImageItemBean();
		mImageItemBean.readJson(jsonObject, type);

	}

	/**
	 * No empty-content check here: blank or malformed content makes the JSONObject constructor
	 * throw JSONException.
	 */
	public static RecAlbumBean getAlbumBean(String content)
			throws JSONException {
		RecAlbumBean bean = new RecAlbumBean();
		JSONObject jsonObject = new JSONObject(content);
		JSONObject resp = jsonObject.optJSONObject("resp");
		JSONObject periodical = resp.optJSONObject("periodical");
		bean.readJson(periodical, ContentBean.ALBUM);
		return bean;
	}

	public static ArrayList<RecAlbumBean> getRecAlbumBeans(String content)
			throws Exception {
		// null comes back for empty content or a missing or empty periodicals array, so callers
		// see null rather than an empty list.
		ArrayList<RecAlbumBean> beans = null;
		if (TextUtils.isEmpty(content)) {
			return beans;
		}
		JSONObject jsonObject = new JSONObject(content);
		JSONObject object = jsonObject.optJSONObject("resp");
		JSONArray response = object.optJSONArray("periodicals");
		if (response != null && response.length() >= 1) {
			beans = getRecAlbumBeans(response);
		}
		return beans;
	}

	/**
	 * Overload over an already extracted array; keeps array order and returns an empty list for an
	 * empty array.
	 */
	public static ArrayList<RecAlbumBean> getRecAlbumBeans(JSONArray array)
			throws Exception {
		ArrayList<RecAlbumBean> beans = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			RecAlbumBean item = new RecAlbumBean();
			item.readJson(object, ContentBean.ALBUM);
			beans.add(item);
		}
		return beans;
	}

}
