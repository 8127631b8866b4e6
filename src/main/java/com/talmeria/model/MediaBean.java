/*
 * Parses server JSON into audio material beans and holds their playback and display state.
 * readJson fills one bean from a JSON object through org.json opt getters, so absent keys become
 * empty strings, zero or false rather than throwing; it also builds an ImageItemBean from the same
 * object and an AdBean when an advertisement object is present. The static readers parse a whole
 * response string, pick an array or object under resp and pass it on with a ContentBean type
 * constant that ends up in dectype. Equality and hashing rest on id alone.
 */
package com.talmeria.model;

import android.text.TextUtils;

import com.talmeria.exception.HttpCodeException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MediaBean
 * @Description: 铃声素材数据模型
 */
public class MediaBean extends ContentBean {

	public ImageItemBean mImageItemBean;
	public String name;
	public String artist;// 歌曲演唱者
	public int duration;
	public String artistId;
	public String srcPath;// 本地音频文件地址
	public String musicKey;// 云存储Key
	public String musicUrl;// 云存储播放地址
	public String lyricKey;// 云存储Key
	public String lyricUrl;// 云存储播放地址
	public String originalUrl;// 云存储播放地址

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String album;// 专辑
	public int type;// 音频文件类型
	public int playNum;
	public AdBean mAdBean;
	public boolean isPlaying;

	public int createBy;// 创建者类型
	public String relmusicId;// 原创ID
	public String relmusicName;// 原创名字
	public String relperiodicalId;// 原创专辑ID

	/**
	 * Static, so one holder and one playing bean are shared by every MediaBean in the process
	 * rather than kept per item.
	 */
	public static ContentViewHolder mViewHolder;
	public static MediaBean mplayingRing;

	private static final long serialVersionUID = -5650111192308207403L;

	/**
	 * Two beans are equal when their ids match, whatever their other fields hold, so a re-parsed
	 * copy of the same item matches the old one.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaBean)) {
			return false;
		}
		MediaBean ringBean = (MediaBean) o;
		return ringBean.id.equals(id);
	}

	/**
	 * Hashes the same id that equals compares, so equal beans land in the same hash bucket; a null
	 * id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * The JSON type field goes to this.type as an int, while the type argument, a ContentBean
	 * constant picked by the caller, is stored in dectype; the parameter shadows the field, hence
	 * the this. prefix.
	 */
	@Override
	public void readJson(JSONObject jsonObject, String type)
			throws JSONException {
		id = jsonObject.optString("id");
		createDate = jsonObject.optLong("createDate");
		createBy = jsonObject.optInt("createBy");
		name = jsonObject.optString("name");
		artist = jsonObject.optString("artist");
		duration = jsonObject.optInt("duration");
		artistId = jsonObject.optString("artistId");
		// The server's sourceKey and sourceUrl fields feed musicKey and musicUrl.
		musicKey = jsonObject.optString("sourceKey");
		musicUrl = jsonObject.optString("sourceUrl");
		lyricKey = jsonObject.optString("lyricKey");
		lyricUrl = jsonObject.optString("lyricUrl");
		originalUrl = jsonObject.optString("originalUrl");
		praiseNum = jsonObject.optInt("praiseNum");
		playNum = jsonObject.optInt("playNum");
		album = jsonObject.optString("album");
		this.type = jsonObject.optInt("type");
		this.dectype = type;
		isFav = jsonObject.optBoolean("praise");
		praiseNum = jsonObject.optInt("praiseNum");
		// musicId, periodicalId and musicName fill the rel fields, linking this item to another
		// music item and periodical by id and name.
		relmusicId = jsonObject.optString("musicId");
		relperiodicalId = jsonObject.optString("periodicalId");
		relmusicName = jsonObject.optString("musicName");

		// Image fields are read from this same flat object, not from a nested one.
		mImageItemBean = new ImageItemBean();
		mImageItemBean.readJson(jsonObject, null);

		JSONObject obj = jsonObject.optJSONObject("advertisement");
		if (obj != null) {
			mAdBean = AdBean.readJson(obj);
		}
	}

	/**
	 * Reads resp.original from an upload response with the readJson field mapping, except that
	 * isFav comes from isLike, dectype is left unset and no advertisement is read.
	 */
	public static MediaBean getUploadData(String content)
			throws JSONException, HttpCodeException {
		MediaBean bean = null;
		JSONObject jsonObject = new JSONObject(content);
		JSONObject resp = jsonObject.optJSONObject("resp");
		bean = new MediaBean();
		JSONObject original = resp.optJSONObject("original");
		bean.id = original.optString("id");
		bean.createDate = original.optLong("createDate");
		bean.createBy = original.optInt("createBy");
		bean.name = original.optString("name");
		bean.artist = original.optString("artist");
		bean.duration = original.optInt("duration");
		bean.artistId = original.optString("artistId");
		bean.musicKey = original.optString("sourceKey");
		bean.musicUrl = original.optString("sourceUrl");
		bean.lyricKey = original.optString("lyricKey");
		bean.lyricUrl = original.optString("lyricUrl");
		bean.originalUrl = original.optString("originalUrl");
		bean.praiseNum = original.optInt("praiseNum");
		bean.playNum = original.optInt("playNum");
		bean.album = original.optString("album");
		bean.type = original.optInt("type");
		bean.isFav = original.optBoolean("isLike");
		bean.praiseNum = original.optInt("praiseNum");
		bean.relmusicId = original.optString("musicId");
		bean.relperiodicalId = original.optString("periodicalId");
		bean.relmusicName = original.optString("musicName");

		bean.mImageItemBean = new ImageItemBean();
		bean.mImageItemBean.readJson(original, null);

		return bean;
	}

	/**
	 * 获取素材数据
	 * 
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<MediaBean> getRingBeansBeans(String content)
			throws Exception {
		// Returns null, not an empty list, when content is empty or resp has no non-empty musics
		// array, so callers must check for null.
		ArrayList<MediaBean> beans = null;
		if (TextUtils.isEmpty(content)) {
			return beans;
		}
		JSONObject jsonObject = new JSONObject(content);
		JSONObject object = jsonObject.optJSONObject("resp");
		JSONArray response = object.optJSONArray("musics");
		if (response != null && response.length() >= 1) {
			beans = getRingBeans(response, ContentBean.MUSIC);
		}
		return beans;
	}

	public static MediaBean getThreeBeans(String content) throws Exception {
		MediaBean bean = null;
		if (TextUtils.isEmpty(content)) {
			return bean;
		}
		JSONObject jsonObject = new JSONObject(content);
		JSONObject object = jsonObject.optJSONObject("resp");
		// A music object that is present but has no keys has length 0 and so also yields null.
		JSONObject response = object.optJSONObject("music");
		if (response != null && response.length() >= 1) {
			bean = new MediaBean();
			bean.readJson(response, ContentBean.MUSIC);
		}
		return bean;
	}

	/**
	 * 获取所有原创素材
	 * 
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<MediaBean> getOriginRingBeansBeans(String content)
			throws Exception {
		ArrayList<MediaBean> beans = null;
		if (TextUtils.isEmpty(content)) {
			return beans;
		}
		JSONObject jsonObject = new JSONObject(content);
		JSONObject object = jsonObject.optJSONObject("resp");
		// Same flow as getRingBeansBeans, but over originals and tagged RING.
		JSONArray response = object.optJSONArray("originals");
		if (response != null && response.length() >= 1) {
			beans = getRingBeans(response, ContentBean.RING);
		}
		return beans;
	}

	/**
	 * 获取threeData素材列表
	 * 
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<MediaBean> getThreeDataBeans(String content)
			throws Exception {
		ArrayList<MediaBean> beans = null;
		if (TextUtils.isEmpty(content)) {
			return beans;
		}
		JSONObject jsonObject = new JSONObject(content);
		JSONObject object = jsonObject.optJSONObject("resp");
		JSONArray response = object.optJSONArray("threeData");
		if (response != null && response.length() >= 1) {
			beans = getRingBeans(response, ContentBean.THREE);
		}
		return beans;
	}

	/**
	 * Builds one new bean per element in array order; an empty array gives an empty list, which
	 * the string readers above never pass because they check length first.
	 */
	public static ArrayList<MediaBean> getRingBeans(JSONArray array, String type)
			throws Exception {
		ArrayList<MediaBean> beans = new ArrayList<MediaBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			MediaBean item = new MediaBean();
			item.readJson(object, type);
			beans.add(item);
		}
		return beans;
	}
}
