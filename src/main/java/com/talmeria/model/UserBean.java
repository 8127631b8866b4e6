/*
 * Parses account JSON into UserBean objects: profile fields through readJson, plus the session
 * token and follow, praise and upload counts for one user, and user lists from two response
 * shapes. readRegInfo and readString check the top-level code for 20000 before reading resp.user;
 * on any other value readRegInfo returns a bean carrying only code, while readString throws
 * HttpCodeException. The two sex helpers map third-party gender strings to male or female.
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
 * @ClassName: UserBean
 * @Description: 用户账号数据模型
 */
public class UserBean extends ContentBean {

	public String uid;
	public String did;
	public String headUrl;
	public String nickName;
	public String description;
	public String sex;
	public String token;
	public boolean isAttention;
	/**
	 * Declared as String, this hides the inherited createDate that MediaBean fills with a long, so
	 * code holding a ContentBean reference reads the other field.
	 */
	public String createDate;
	public String type;
	/**
	 * readJson sets this to the decimal hashCode of imageKey, e.g. an imageKey of "a" gives "97",
	 * so users with equal keys share a cacheKey.
	 */
	public String cacheKey = "";
	public int code;

	public int attentionCount;// 关注的人
	public int beAttentionCount;// 被关注的人
	public int praiseCount;// 赞了多少
	public int bePraiseCount;// 被赞多少
	public int uploadCount;// 上传了多少原创铃声
	public boolean isFollow;// 是否关注该用户

	private static final long serialVersionUID = 1239489518013247655L;

	/**
	 * The type argument is not read; this.type comes from the JSON type field, and no counts or
	 * token are set here.
	 */
	@Override
	public void readJson(JSONObject jsonObject, String type)
			throws JSONException {
		id = jsonObject.optString("id");
		uid = jsonObject.optString("uid");
		did = jsonObject.optString("did");
		sex = jsonObject.optString("sex");
		description = jsonObject.optString("description");
		nickName = jsonObject.optString("nickname");
		headUrl = jsonObject.optString("imageUrl");
		createDate = jsonObject.optString("createDate");
		cacheKey = "" + jsonObject.optString("imageKey").hashCode();
		this.type = jsonObject.optString("type");
		isAttention = jsonObject.optBoolean("attention");
		isFollow = jsonObject.optBoolean("isFollow");
	}

	/**
	 * Two users are equal when their ids match, regardless of their profile fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserBean)) {
			return false;
		}
		UserBean userBean = (UserBean) o;
		return id.equals(userBean.id);
	}

	/**
	 * gender must be non-null; only "男" gives male, and every other value, including unknown ones,
	 * gives female.
	 */
	public static String getQQSex(String gender) {
		String sex = "female";
		if (gender.equals("男")) {
			sex = "male";
		} else if (gender.equals("女")) {
			sex = "female";
		} else {
			sex = "female";
		}
		return sex;
	}

	/**
	 * Same rule as getQQSex: gender must be non-null and only "m" gives male.
	 */
	public static String getSinaSex(String gender) {
		String sex = "female";
		if (gender.equals("m")) {
			sex = "male";
		} else if (gender.equals("f")) {
			sex = "female";
		} else {
			sex = "female";
		}
		return sex;
	}

	public static UserBean readRegInfo(String content) throws JSONException,
			HttpCodeException {
		UserBean bean = new UserBean();
		JSONObject jsonObject = new JSONObject(content);
		int code = jsonObject.optInt("code");
		// code is stored for every response so the caller can tell success from failure without an
		// exception.
		bean.code = jsonObject.optInt("code");
		if (code == 20000) {
			JSONObject json = jsonObject.optJSONObject("resp");
			bean.readJson(json.optJSONObject("user"), "");
			bean.token = json.optString("token");

			bean.attentionCount = json.optInt("attentionCount");
			bean.beAttentionCount = json.optInt("beAttentionCount");
			bean.bePraiseCount = json.optInt("bePraiseCount");
			bean.praiseCount = json.optInt("praiseCount");
			// The server's musicCount becomes uploadCount.
			bean.uploadCount = json.optInt("musicCount");

		}
		return bean;
	}

	/**
	 * 解析用户信息接口Json
	 * 
	 * @param content
	 * @return
	 * @throws JSONException
	 * @throws HttpCodeException
	 */
	public static UserBean readString(String content) throws JSONException,
			HttpCodeException {
		UserBean bean = new UserBean();
		JSONObject jsonObject = new JSONObject(content);
		int code = jsonObject.optInt("code");
		bean.code = jsonObject.optInt("code");

		// Any code other than 20000 throws, so a returned bean always holds parsed user data.
		if (code == 20000) {
			JSONObject json = jsonObject.optJSONObject("resp");
			bean.readJson(json.optJSONObject("user"), null);
			bean.token = json.optString("token");

			bean.attentionCount = json.optInt("attentionCount");
			bean.beAttentionCount = json.optInt("beAttentionCount");
			bean.bePraiseCount = json.optInt("bePraiseCount");
			bean.praiseCount = json.optInt("praiseCount");
			bean.uploadCount = json.optInt("musicCount");

		} else {
			throw new HttpCodeException(code, "请求失败" + code);
		}
		return bean;
	}

	/**
	 * 解析发布者信息Json
	 * 
	 * @param content
	 * @return
	 * @throws JSONException
	 * @throws HttpCodeException
	 */
	public static UserBean readFavString(String content) throws JSONException,
			HttpCodeException {
		// Does not check code; returns null when resp or resp.user is missing, and the token is
		// taken from resp beside user.
		UserBean bean = null;
		JSONObject jsonObject = new JSONObject(content);
		JSONObject resp = jsonObject.optJSONObject("resp");
		if (resp != null) {
			JSONObject user = resp.optJSONObject("user");
			if (user != null) {
				bean = new UserBean();
				bean.readJson(user, null);
				bean.token = resp.optString("token");
			}
		}

		return bean;
	}

	/**
	 * 获取用户列表
	 * 
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<UserBean> getUserBeans(String content)
			throws Exception {
		ArrayList<UserBean> beans = null;
		if (TextUtils.isEmpty(content)) {
			return beans;
		}
		JSONObject jsonObject = new JSONObject(content);
		// Here resp itself must be the user array, unlike getAllUserBeans, which reads resp.users.
		JSONArray response = jsonObject.optJSONArray("resp");

		beans = getUserBeans(response);
		return beans;
	}

	/**
	 * 获取users账户列表
	 * 
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<UserBean> getAllUserBeans(String content)
			throws Exception {
		ArrayList<UserBean> beans = null;
		if (TextUtils.isEmpty(content)) {
			return beans;
		}
		JSONObject jsonObject = new JSONObject(content);
		JSONObject resp = jsonObject.optJSONObject("resp");
		JSONArray users = resp.optJSONArray("users");

		beans = getUserBeans(users);
		return beans;
	}

	/**
	 * Shared by both list readers; each element becomes a new bean in array order, and an empty
	 * array gives an empty list.
	 */
	public static ArrayList<UserBean> getUserBeans(JSONArray array)
			throws JSONException {
		ArrayList<UserBean> beans = new ArrayList<UserBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			UserBean bean = new UserBean();
			bean.readJson(jsonObject, null);
			beans.add(bean);
		}
		return beans;
	}

}
