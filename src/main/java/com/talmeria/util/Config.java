/*
 * Holds one mutable base URL and builds every server address from it: the getters append their
 * path on each call, so they follow setBaseUrl at once, while the splash pattern is a field that
 * setBaseUrl rewrites.
 */
package com.talmeria.util;

/**
 * @ClassName: Config
 * @Description: 服务器接口地址. Every address is built on one base URL, which points at the local
 *               server (stubs/server) on this machine; a test or the start command sets it to the
 *               port of the server it started.
 */
public class Config {

	/**
	 * Always ends in '/': the initial value does, and setBaseUrl adds one when missing.
	 */
	private static String baseUrl = "http://localhost:8080/";

	/** Points every address at the server on url, e.g. "http://localhost:8080/". */
	public static void setBaseUrl(String url) {
		baseUrl = url.endsWith("/") ? url : url + "/";
		// Rewritten here because the field was built from the old base; code that copied
		// SPLASH_URL earlier keeps the old address.
		URL.SPLASH_URL = baseUrl + "splash/%s";
	}

	/**
	 * Ends in '/', so paths are appended without one.
	 */
	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Its field is set from baseUrl when this class is first used, then only by setBaseUrl;
	 * String.format(SPLASH_URL, "pkg") gives the base plus "splash/pkg".
	 */
	public static class URL {
		/** The splash pictures of one package: format it with the package name. */
		public static String SPLASH_URL = baseUrl + "splash/%s";
	}

	/** Umeng event ids (their names). */
	public enum UMEVENT {
		/**
		 * Each constant's name is the event id, so renaming one changes the id sent.
		 */
		Set_Ringtone, Set_Notification, Set_Alarm, playOnline_Set, clickAD, video_play, CropLeft, CropRight, CropSave, CropSaveTo, CropSetRing, CropStop
	}

	// 账号
	public static String GET_COMMON_LOGIN_URL() {
		// The plain account login; GET_LOGIN_URL is the sns one.
		return baseUrl + "user/login";
	}

	public static String GET_COMMON_REG_URL() {
		return baseUrl + "user/register";
	}

	public static String GET_REG_URL() {
		// Sns registration, the counterpart of GET_COMMON_REG_URL.
		return baseUrl + "user/sns/register";
	}

	public static String GET_LOGIN_URL() {
		return baseUrl + "user/sns/login";
	}

	public static String GET_AUTOLOGIN_URL() {
		return baseUrl + "user/autologin";
	}

	public static String GET_UINFO_URL() {
		return baseUrl + "user/info";
	}

	public static String GET_CHANGE_USERNICKNAME_URL() {
		return baseUrl + "user/update/nickname";
	}

	public static String GET_CHANGE_USERDES_URL() {
		return baseUrl + "user/update/description";
	}

	public static String GET_CHANGE_USERSEX_URL() {
		return baseUrl + "user/update/sex";
	}

	public static String GET_CHANGE_USERICON_URL() {
		return baseUrl + "user/update/icon";
	}

	// 关注
	public static String GET_ATTENTION_URL() {
		return baseUrl + "attention/add";
	}

	public static String DELETE_ATTENTION_URL() {
		return baseUrl + "attention/delete";
	}

	/**
	 * Paired with GET_FOLLOW_LIST_URL: this one reads attention/following, that one
	 * attention/followers.
	 */
	public static String GET_ATTENTION_LIST_URL() {
		return baseUrl + "attention/following";
	}

	public static String GET_FOLLOW_LIST_URL() {
		return baseUrl + "attention/followers";
	}

	// 收藏(赞)
	public static String GET_ADD_PRAISE_URL() {
		return baseUrl + "praise/add";
	}

	public static String GET_DEL_PRAISE_URL() {
		return baseUrl + "praise/delete";
	}

	public static String GET_PRAISE_MUSIC_LIST_URL() {
		return baseUrl + "praise/musics";
	}

	public static String GET_PRAISE_RING_LIST_URL() {
		return baseUrl + "praise/originals";
	}

	public static String GET_PRAISE_ALNBUM_LIST_URL() {
		return baseUrl + "praise/periodicals";
	}

	public static String GET_COLLECTION_LIST_URL() {
		// The praise/all list, unlike the three kind-specific praise lists above.
		return baseUrl + "praise/all";
	}

	// 铃声、原创、专辑
	public static String GET_MUSIC_LIST_URL() {
		return baseUrl + "music/list";
	}

	public static String GET_RING_ORIGINAL_LIST_URL() {
		return baseUrl + "original/list";
	}

	public static String GET_UPLOADED_LIST_URL() {
		return baseUrl + "original/byuser";
	}

	public static String GET_CROP_PRODUCTION_URL() {
		return baseUrl + "original/byperiodical";
	}

	public static String GET_DO_UPLOAD_URL() {
		return baseUrl + "original/upload";
	}

	public static String GET_THREEDATA_URL() {
		return baseUrl + "three/get";
	}

	public static String GET_REC_ALBUM_URL() {
		return baseUrl + "periodical/list";
	}

	public static String GET_REC_ALBUM_LIST_URL() {
		return baseUrl + "periodical/tracks";
	}

	public static String GET_REL_ALBUM_LIST_URL() {
		return baseUrl + "periodical/related";
	}

	public static String GET_ALBUM_BYID() {
		return baseUrl + "periodical/get";
	}

	public static String GET_REL_BANNERS_URL() {
		return baseUrl + "banner/list";
	}

	// 搜索
	public static String GET_SEARCH_DEFAULT_URL() {
		return baseUrl + "search/default";
	}

	public static String GET_SEARCH_KALL_URL() {
		return baseUrl + "search/all";
	}

	public static String GET_SEARCH_KALBUM_URL() {
		return baseUrl + "search/periodicals";
	}

	public static String GET_SEARCH_KMUSIC_URL() {
		return baseUrl + "search/musics";
	}

	public static String GET_SEARCH_KRING_URL() {
		return baseUrl + "search/originals";
	}

	public static String GET_SEARCH_KTHREE_URL() {
		return baseUrl + "search/three";
	}

	// 统计
	public static String GET_ADD_PLAYNUM_URL() {
		return baseUrl + "stat/play";
	}

	public static String GET_ADD_CROPNUM_URL() {
		return baseUrl + "stat/crop";
	}

	// 设备 (com.synoro.libary.update: the device's details, then each new version of the app)
	public static String GET_DEVICE_INFO_URL() {
		return baseUrl + "device/info";
	}

	public static String GET_DEVICE_UPDATE_URL() {
		return baseUrl + "device/update";
	}

	/** The link put in shares; id + "&type=" + type follow. */
	public static String GET_SHARE_TO_URL() {
		return baseUrl + "share?id=";
	}
}
