/*
 * Holds all data in memory. The constructor builds it once from seed.json, and it is read and
 * changed only through handle, file and sharePage. handle finds the caller through the token in
 * sessions, then dispatches on the route. List answers page either by number, PAGE_SIZE entries
 * from (page-1)*PAGE_SIZE, so page 2 gives entries 10 to 19, or by urlTime, the first PAGE_SIZE
 * created before it, newest first. now keeps every new creation time above all earlier ones. New
 * users, items and avatar keys take numbers from lastId, first 101. A seeded item's audio is
 * generated on its first request and then kept on the item.
 */
package com.talmeria.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, its data part: the users, sessions, music, original rings,
 * three-data items, albums (periodicals), banners, praises, follows, splash pictures, the app
 * packages that ads and banners offer, and uploaded files of the local server. They are loaded from seed.json and lrc/ beside it and changed by the
 * requests; every answer is computed here from them and from what the app sent. One lock (this)
 * guards it all.
 */
final class Store {

	static final int OK = 20000;
	static final int DENIED = 20001;
	static final int NO_USER = 20003;
	static final int NOT_LOGGED_IN = 20004;
	static final int BANNED = 20005;
	static final int BAD_REQUEST = 40001;
	static final int MISSING = 40004;
	static final int NICKNAME_TAKEN = 40302;
	static final int UPDATE_FAILED = 40308;
	static final int ACCOUNT_TAKEN = 40309;

	/** The type of accounts made with a name and password (qq and sina are the others). */
	static final String ACCOUNT = "tplus";
	static final int PAGE_SIZE = 10;
	/** Up to this many of each group in a combined search: more than 5 shows the app's "more". */
	static final int SEARCH_GROUP = 6;
	/** Related albums come 4 at a time, which the app's banner pager cycles cleanly. */
	static final int RELATED = 4;
	/** Praise relations: what the app sends as "relation". */
	static final int REL_MUSIC = 0, REL_ORIGINAL = 1, REL_ALBUM = 2;
	static final String MUSIC = "music", ORIGINAL = "original", THREE = "three";

	static final class User {
		String id, uid, type, password, nickname, sex, description, headUrl = "", imageKey;
		long created;
		boolean banned;
	}

	/** A music (type 0 song, 1 accompaniment), an original ring (a user's crop) or a three-data item. */
	static final class Item {
		String id, kind, name, artist, artistId = "", musicId = "", musicName = "", periodicalId = "", lyric, imageKey;
		String ext = "mp3";
		byte[] audio;
		int type, duration, playNum, createBy;
		long created;
	}

	static final class Album {
		String id, vol, title, description, imageKey, videoUrl;
		long created;
		int playNum, cropNum;
		final List<String> tracks = new ArrayList<String>();
	}

	static final class Banner {
		String id, name, description, type, imageKey;
		JSONObject target;
	}

	static final class Splash {
		String version, start, end, imageKey;
	}

	/** An app package offered for download. */
	static final class App {
		String id, name, pkg, versionName;
		int sizeKb;
	}

	static final class Praise {
		String userId, id;
		int relation;
	}

	static final class Follow {
		String from, to;
	}

	static final class Upload {
		String fileName, contentType;
		byte[] data;
	}

	/** What the app sent: query, form or multipart parameters, files and the token header. */
	static final class Request {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Upload> files = new HashMap<String, Upload>();
		String token;

		String get(String name) {
			return params.get(name);
		}
	}

	static final class Content {
		final String type;
		final byte[] data;

		Content(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private static final Pattern STYLE = Pattern.compile("@(\\d+)w_(\\d+)h");

	final String base;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	private final List<Banner> banners = new ArrayList<Banner>();
	private final List<Splash> splashes = new ArrayList<Splash>();
	/** Oldest first, so the newest praise or follow is last. */
	private final List<Praise> praises = new ArrayList<Praise>();
	private final List<Follow> follows = new ArrayList<Follow>();
	private final Map<String, Upload> images = new HashMap<String, Upload>();
	private final Map<String, App> apps = new HashMap<String, App>();
	/** Devices by id: the details they reported, with the version they run now. */
	private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	private int lastId = 100;
	private long lastTime;

	Store(String base) throws IOException, JSONException {
		this.base = base;
		JSONObject seed = new JSONObject(resource("seed.json"));
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getString("id");
			u.uid = o.getString("uid");
			u.type = o.getString("type");
			u.password = o.getString("password");
			u.nickname = o.getString("nickname");
			u.sex = o.getString("sex");
			u.description = o.optString("description");
			u.created = o.getLong("createDate");
			u.banned = o.optBoolean("banned");
			u.imageKey = "avatar-" + u.id;
			users.put(u.id, u);
		}
		a = seed.getJSONArray("musics");
		for (int i = 0; i < a.length(); i++) {
			Item it = item(a.getJSONObject(i), MUSIC);
			it.musicId = it.id;
			it.musicName = it.name;
		}
		a = seed.getJSONArray("periodicals");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Album al = new Album();
			al.id = o.getString("id");
			al.vol = o.getString("vol");
			al.title = o.getString("title");
			al.description = o.getString("description");
			al.videoUrl = o.optString("videoUrl");
			al.created = o.getLong("createDate");
			al.playNum = o.optInt("playNum");
			al.cropNum = o.optInt("cropNum");
			al.imageKey = "img-" + al.id;
			JSONArray tracks = o.getJSONArray("tracks");
			for (int j = 0; j < tracks.length(); j++) {
				al.tracks.add(tracks.getString(j));
				Item track = items.get(tracks.getString(j));
				if (track.periodicalId.isEmpty()) {
					track.periodicalId = al.id;
				}
			}
			albums.put(al.id, al);
		}
		a = seed.getJSONArray("originals");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Item it = item(o, ORIGINAL);
			Item source = items.get(it.musicId);
			it.type = 3;
			it.createBy = 1;
			it.musicName = source.name;
			it.imageKey = source.imageKey;
		}
		a = seed.getJSONArray("threeData");
		for (int i = 0; i < a.length(); i++) {
			Item it = item(a.getJSONObject(i), THREE);
			it.duration = items.get(it.musicId).duration;
		}
		a = seed.getJSONArray("banners");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Banner b = new Banner();
			b.id = o.getString("id");
			b.name = o.getString("name");
			b.description = o.getString("description");
			b.type = o.getString("type");
			b.target = o.getJSONObject("target");
			b.imageKey = "banner-" + b.id;
			banners.add(b);
		}
		a = seed.getJSONArray("splash");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Splash s = new Splash();
			s.version = o.getString("version");
			// days counted from the day the server starts, so that the pictures stay current
			s.start = day(o.getInt("startDay"));
			s.end = day(o.getInt("endDay"));
			s.imageKey = "splash-" + s.version;
			splashes.add(s);
		}
		a = seed.getJSONArray("apps");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			App app = new App();
			app.id = o.getString("id");
			app.name = o.getString("name");
			app.pkg = o.getString("package");
			app.versionName = o.getString("versionName");
			app.sizeKb = o.getInt("sizeKb");
			apps.put(app.id, app);
		}
		a = seed.getJSONArray("praises");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Praise p = new Praise();
			p.userId = o.getString("userId");
			p.relation = o.getInt("relation");
			p.id = o.getString("id");
			praises.add(p);
		}
		a = seed.getJSONArray("follows");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Follow f = new Follow();
			f.from = o.getString("from");
			f.to = o.getString("to");
			follows.add(f);
		}
	}

	private Item item(JSONObject o, String kind) throws IOException, JSONException {
		Item it = new Item();
		it.id = o.getString("id");
		it.kind = kind;
		it.type = o.optInt("type");
		it.name = o.getString("name");
		it.artist = o.optString("artist");
		it.artistId = o.optString("artistId");
		it.musicId = o.optString("musicId");
		it.periodicalId = o.optString("periodicalId");
		it.duration = o.optInt("duration");
		it.created = o.getLong("createDate");
		it.playNum = o.optInt("playNum");
		it.imageKey = "img-" + it.id;
		if (!o.optString("lyric").isEmpty()) {
			it.lyric = resource("lrc/" + o.getString("lyric"));
		}
		items.put(it.id, it);
		return it;
	}

	private static String resource(String name) throws IOException {
		InputStream in = Store.class.getResourceAsStream("/localserver/" + name);
		if (in == null) {
			throw new IOException("no seed file " + name);
		}
		try {
			return new String(readAll(in), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- the API

	/** The answer to an API route, or null for a route the app never calls. */
	synchronized JSONObject handle(String route, Request r) throws JSONException {
		User viewer = r.token == null ? null : users.get(sessions.get(r.token));
		String style = r.get("imageStyle");
		switch (route) {
		case "user/login":
			return login(r.get("username"), r.get("password"));
		case "user/register":
			return register(r);
		case "user/sns/register":
			return snsRegister(r);
		case "user/sns/login":
			if (viewer != null && (!viewer.uid.equals(r.get("uid")) || !viewer.type.equals(r.get("type")))) {
				return answer(DENIED, "权限拒绝", null);
			}
			return session(viewer, r.token);
		case "user/autologin":
			return session(viewer, r.token);
		case "user/info":
			User u = users.get(r.get("id"));
			return u == null ? answer(NO_USER, "用户不存在", null) : userAnswer(u, null, viewer);
		case "user/update/nickname":
		case "user/update/description":
		case "user/update/sex":
			return update(viewer, route.substring("user/update/".length()), r);
		case "user/update/icon":
			return changeIcon(viewer, r.files.get("headFile"));
		case "attention/add":
			return follow(viewer, r.get("userId"), true);
		case "attention/delete":
			return follow(viewer, r.get("userId"), false);
		case "attention/following":
			return userList(r.get("userId"), true, viewer, r.get("page"));
		case "attention/followers":
			return userList(r.get("userId"), false, viewer, r.get("page"));
		case "praise/add":
			return praise(viewer, r, true);
		case "praise/delete":
			return praise(viewer, r, false);
		case "praise/musics":
			return byTime("musics", praisedItems(r.get("userId"), REL_MUSIC), r.get("urlTime"), viewer, style);
		case "praise/originals":
			return byPage("originals", praisedItems(r.get("userId"), REL_ORIGINAL), r.get("page"), viewer, style);
		case "praise/periodicals":
			return albumPage(praisedAlbums(r.get("userId")), r.get("page"), viewer, style);
		case "praise/all":
			JSONObject all = new JSONObject();
			all.put("periodicals", albumArray(page(praisedAlbums(r.get("userId")), "1"), viewer, r.get("pstyle")));
			all.put("originals", itemArray(page(praisedItems(r.get("userId"), REL_ORIGINAL), "1"), viewer, r.get("ostyle")));
			all.put("musics", itemArray(page(praisedItems(r.get("userId"), REL_MUSIC), "1"), viewer, r.get("mstyle")));
			return ok(all);
		case "music/list":
			return byTime("musics", music(r.get("type")), r.get("urlTime"), viewer, style);
		case "original/list":
			return byTime("originals", kind(ORIGINAL), r.get("urlTime"), viewer, style);
		case "original/byuser":
			String author = r.get("userId") != null ? r.get("userId") : viewer != null ? viewer.id : "";
			return byPage("originals", originals(author, null), r.get("page"), viewer, style);
		case "original/byperiodical":
			return byPage("originals", originals(null, r.get("periodicalId")), r.get("page"), viewer, style);
		case "original/upload":
			return upload(viewer, r);
		case "three/get":
			Item three = items.get(r.get("musicId"));
			Item music = three == null || !THREE.equals(three.kind) ? null : items.get(three.musicId);
			if (music == null) {
				return answer(MISSING, "内容不存在", new JSONObject());
			}
			return ok(new JSONObject().put("music", itemJson(music, viewer, style)));
		case "periodical/list":
			return albumPage(newestFirst(new ArrayList<Album>(albums.values())), r.get("page"), viewer, style);
		case "periodical/tracks":
			return ok(new JSONObject().put("musics", itemArray(tracks(r.get("periodicalId"), r.get("urlTime")), viewer, style)));
		case "periodical/related":
			return ok(new JSONObject().put("periodicals", albumArray(related(r.get("periodicalId"), r.get("page")), viewer, style)));
		case "periodical/get":
			Album al = albums.get(r.get("id"));
			if (al == null) {
				return answer(MISSING, "内容不存在", new JSONObject());
			}
			return ok(new JSONObject().put("periodical", albumJson(al, viewer, style)));
		case "banner/list":
			return ok(new JSONObject().put("banners", bannerArray(style)));
		case "search/default":
		case "search/all":
			return search(route.equals("search/all") ? r.get("key") : null, viewer, r);
		case "search/periodicals":
			return albumPage(newestFirst(findAlbums(r.get("key"))), r.get("page"), viewer, style);
		case "search/musics":
			return byPage("musics", find(kind(MUSIC), r.get("key")), r.get("page"), viewer, style);
		case "search/originals":
			return byPage("originals", find(kind(ORIGINAL), r.get("key")), r.get("page"), viewer, style);
		case "search/three":
			return byPage("threeData", find(kind(THREE), r.get("key")), r.get("page"), viewer, style);
		case "stat/play":
			return addPlay(r.get("id"), r.get("periodicalId"));
		case "stat/crop":
			Album cropped = albums.get(r.get("periodicalId"));
			if (cropped == null) {
				return answer(MISSING, "内容不存在", null);
			}
			cropped.cropNum++;
			return ok(new JSONObject().put("periodicalId", cropped.id).put("cropNum", cropped.cropNum));
		case "device/info":
		case "device/update":
			return device(r.get("key"), route.equals("device/info"));
		default:
			return route.startsWith("splash/") ? splash() : null;
		}
	}

	/** The HTTP status of an answer from follow, unfollow and praise, whose handlers read only that. */
	static int status(int code) {
		switch (code) {
		case OK:
			return 200;
		case NOT_LOGGED_IN:
			return 401;
		case DENIED:
			return 403;
		case NO_USER:
		case MISSING:
			return 404;
		default:
			return 400;
		}
	}

	static JSONObject answer(int code, String msg, JSONObject resp) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("msg", msg);
		if (resp != null) {
			o.put("resp", resp);
		}
		return o;
	}

	private static JSONObject ok(JSONObject resp) throws JSONException {
		return answer(OK, "成功", resp);
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject login(String username, String password) throws JSONException {
		User u = account(username, ACCOUNT);
		if (u == null || !u.password.equals(password)) {
			return answer(NO_USER, "用户名或密码错误", null);
		}
		return session(u, newToken(u));
	}

	/** The answer to a login: the user with its token, or why not. */
	private JSONObject session(User u, String token) throws JSONException {
		if (u == null) {
			return answer(NOT_LOGGED_IN, "未登录", null);
		}
		if (u.banned) {
			return answer(BANNED, "已经被封号", null);
		}
		return userAnswer(u, token, u);
	}

	private JSONObject register(Request r) throws JSONException {
		String username = r.get("username"), nickname = r.get("nickname"), password = r.get("password");
		if (empty(username) || empty(nickname) || empty(password)) {
			return answer(BAD_REQUEST, "注册信息不全", null);
		}
		if (account(username, ACCOUNT) != null) {
			return answer(ACCOUNT_TAKEN, "账号已存在", null);
		}
		if (byNickname(nickname) != null) {
			return answer(NICKNAME_TAKEN, "昵称已存在", null);
		}
		User u = newUser(username, ACCOUNT, nickname, "male", "");
		u.password = password;
		if (r.files.get("headFile") != null) {
			setAvatar(u, r.files.get("headFile"));
		}
		return session(u, newToken(u));
	}

	/** Sign-in through QQ or Sina: the account of that uid and type, made on its first sign-in. */
	private JSONObject snsRegister(Request r) throws JSONException {
		String uid = r.get("uid"), type = r.get("type");
		if (empty(uid) || empty(type)) {
			return answer(BAD_REQUEST, "注册信息不全", null);
		}
		User u = account(uid, type);
		if (u == null) {
			String name = empty(r.get("nickname")) ? type + uid : r.get("nickname"), nickname = name;
			for (int i = 2; byNickname(nickname) != null; i++) {
				nickname = name + i;
			}
			u = newUser(uid, type, nickname, "male".equals(r.get("sex")) ? "male" : "female",
					r.get("description") == null ? "" : r.get("description"));
			u.headUrl = r.get("headUrl") == null ? "" : r.get("headUrl");
		}
		return session(u, newToken(u));
	}

	private JSONObject update(User viewer, String field, Request r) throws JSONException {
		if (viewer == null) {
			return answer(NOT_LOGGED_IN, "未登录", null);
		}
		String value = r.get(field);
		if (field.equals("nickname")) {
			if (empty(value)) {
				return answer(UPDATE_FAILED, "修改失败", null);
			}
			User other = byNickname(value);
			if (other != null && other != viewer) {
				return answer(NICKNAME_TAKEN, "昵称已存在", null);
			}
			viewer.nickname = value;
		} else if (field.equals("description")) {
			if (value == null) {
				return answer(UPDATE_FAILED, "修改失败", null);
			}
			viewer.description = value;
		} else {
			if (!"male".equals(value) && !"female".equals(value)) {
				return answer(UPDATE_FAILED, "修改失败", null);
			}
			viewer.sex = value;
		}
		return ok(new JSONObject().put("user", userJson(viewer, viewer)));
	}

	/** Its resp always holds the avatar (imageKey, imageUrl), as the app reads it even on errors. */
	private JSONObject changeIcon(User viewer, Upload file) throws JSONException {
		if (viewer == null) {
			return answer(NOT_LOGGED_IN, "未登录", new JSONObject().put("imageKey", "").put("imageUrl", ""));
		}
		if (file == null || file.data.length == 0) {
			return answer(UPDATE_FAILED, "修改失败", icon(viewer));
		}
		setAvatar(viewer, file);
		return ok(icon(viewer));
	}

	private JSONObject icon(User u) throws JSONException {
		return new JSONObject().put("imageKey", u.imageKey).put("imageUrl", avatarUrl(u));
	}

	/** Every new avatar gets a new key, as the app caches avatars by key. */
	private void setAvatar(User u, Upload file) {
		u.imageKey = "avatar-" + u.id + "-" + (++lastId);
		u.headUrl = "";
		images.put(u.imageKey, file);
	}

	private User newUser(String uid, String type, String nickname, String sex, String description) {
		User u = new User();
		u.id = "u" + (++lastId);
		u.uid = uid;
		u.type = type;
		u.password = "";
		u.nickname = nickname;
		u.sex = sex;
		u.description = description;
		u.created = now();
		u.imageKey = "avatar-" + u.id;
		users.put(u.id, u);
		return u;
	}

	private String newToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.id);
		return token;
	}

	private User account(String uid, String type) {
		for (User u : users.values()) {
			if (u.uid.equals(uid) && u.type.equals(type)) {
				return u;
			}
		}
		return null;
	}

	private User byNickname(String nickname) {
		for (User u : users.values()) {
			if (u.nickname.equals(nickname)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- follows and praises

	private JSONObject follow(User viewer, String userId, boolean add) throws JSONException {
		if (viewer == null) {
			return answer(NOT_LOGGED_IN, "未登录", null);
		}
		User target = users.get(userId);
		if (target == null) {
			return answer(NO_USER, "用户不存在", null);
		}
		if (target == viewer) {
			return answer(DENIED, "不能关注自己", null);
		}
		Follow f = findFollow(viewer, target);
		if (add && f == null) {
			f = new Follow();
			f.from = viewer.id;
			f.to = target.id;
			follows.add(f);
		} else if (!add && f != null) {
			follows.remove(f);
		}
		return ok(new JSONObject().put("userId", target.id).put("attention", add)
				.put("beAttentionCount", countFollows(null, target.id)));
	}

	private Follow findFollow(User from, User to) {
		if (from != null && to != null) {
			for (Follow f : follows) {
				if (f.from.equals(from.id) && f.to.equals(to.id)) {
					return f;
				}
			}
		}
		return null;
	}

	private int countFollows(String from, String to) {
		int n = 0;
		for (Follow f : follows) {
			if ((from == null || f.from.equals(from)) && (to == null || f.to.equals(to))) {
				n++;
			}
		}
		return n;
	}

	/** Whom userId follows (following) or who follows userId, newest first. */
	private JSONObject userList(String userId, boolean following, User viewer, String page) throws JSONException {
		List<User> list = new ArrayList<User>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			Follow f = follows.get(i);
			if ((following ? f.from : f.to).equals(userId)) {
				list.add(users.get(following ? f.to : f.from));
			}
		}
		JSONArray array = new JSONArray();
		for (User u : page(list, page)) {
			array.put(userJson(u, viewer));
		}
		return ok(new JSONObject().put("users", array));
	}

	private JSONObject praise(User viewer, Request r, boolean add) throws JSONException {
		if (viewer == null) {
			return answer(NOT_LOGGED_IN, "未登录", null);
		}
		if (r.get("userId") != null && !r.get("userId").equals(viewer.id)) {
			return answer(DENIED, "权限拒绝", null);
		}
		int relation = number(r.get("relation"), -1);
		String id = r.get("relationId");
		Item it = items.get(id);
		if (relation < REL_MUSIC || relation > REL_ALBUM) {
			return answer(BAD_REQUEST, "没有这种收藏", null);
		}
		if (relation == REL_ALBUM ? !albums.containsKey(id) : it == null || relation != relation(it)) {
			return answer(MISSING, "内容不存在", null);
		}
		Praise p = findPraise(viewer, relation, id);
		if (add && p == null) {
			p = new Praise();
			p.userId = viewer.id;
			p.relation = relation;
			p.id = id;
			praises.add(p);
		} else if (!add && p != null) {
			praises.remove(p);
		}
		return ok(new JSONObject().put("relationId", id).put("relation", relation).put("praise", add)
				.put("praiseNum", countPraises(null, relation, id)));
	}

	private static int relation(Item it) {
		return MUSIC.equals(it.kind) ? REL_MUSIC : ORIGINAL.equals(it.kind) ? REL_ORIGINAL : -1;
	}

	private Praise findPraise(User u, int relation, String id) {
		if (u != null) {
			for (Praise p : praises) {
				if (p.userId.equals(u.id) && p.relation == relation && p.id.equals(id)) {
					return p;
				}
			}
		}
		return null;
	}

	private int countPraises(String userId, int relation, String id) {
		int n = 0;
		for (Praise p : praises) {
			if ((userId == null || p.userId.equals(userId)) && (relation < 0 || p.relation == relation)
					&& (id == null || p.id.equals(id))) {
				n++;
			}
		}
		return n;
	}

	/** Items userId praised under relation, the newest praise first. */
	private List<Item> praisedItems(String userId, int relation) {
		List<Item> list = new ArrayList<Item>();
		for (int i = praises.size() - 1; i >= 0; i--) {
			Praise p = praises.get(i);
			if (p.userId.equals(userId) && p.relation == relation) {
				list.add(items.get(p.id));
			}
		}
		return list;
	}

	private List<Album> praisedAlbums(String userId) {
		List<Album> list = new ArrayList<Album>();
		for (int i = praises.size() - 1; i >= 0; i--) {
			Praise p = praises.get(i);
			if (p.userId.equals(userId) && p.relation == REL_ALBUM) {
				list.add(albums.get(p.id));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- catalogue

	private List<Item> kind(String kind) {
		List<Item> list = new ArrayList<Item>();
		for (Item it : items.values()) {
			if (it.kind.equals(kind)) {
				list.add(it);
			}
		}
		return list;
	}

	private List<Item> music(String type) {
		List<Item> list = new ArrayList<Item>();
		for (Item it : kind(MUSIC)) {
			if (it.type == number(type, 0)) {
				list.add(it);
			}
		}
		return list;
	}

	/** Originals of one author or made from one album, newest first. */
	private List<Item> originals(String artistId, String periodicalId) {
		List<Item> list = new ArrayList<Item>();
		for (Item it : kind(ORIGINAL)) {
			if ((artistId == null || it.artistId.equals(artistId))
					&& (periodicalId == null || it.periodicalId.equals(periodicalId))) {
				list.add(it);
			}
		}
		return newestItemsFirst(list);
	}

	/** All of an album's tracks, in its order, older than urlTime (the app asks once). */
	private List<Item> tracks(String periodicalId, String urlTime) {
		List<Item> list = new ArrayList<Item>();
		Album al = albums.get(periodicalId);
		if (al != null) {
			long before = number(urlTime, Long.MAX_VALUE);
			for (String id : al.tracks) {
				if (items.get(id).created < before) {
					list.add(items.get(id));
				}
			}
		}
		return list;
	}

	/**
	 * The other albums, RELATED at a time; the pages go round, since the app fails on an empty
	 * answer here.
	 */
	private List<Album> related(String periodicalId, String page) {
		List<Album> others = new ArrayList<Album>();
		for (Album al : newestFirst(new ArrayList<Album>(albums.values()))) {
			if (!al.id.equals(periodicalId)) {
				others.add(al);
			}
		}
		List<Album> list = new ArrayList<Album>();
		int start = (Math.max(number(page, 1), 1) - 1) * RELATED;
		for (int i = 0; i < Math.min(RELATED, others.size()); i++) {
			list.add(others.get((start + i) % others.size()));
		}
		return list;
	}

	private JSONObject search(String key, User viewer, Request r) throws JSONException {
		List<Album> albumList = findAlbums(key);
		List<Item> originalList = find(kind(ORIGINAL), key), musicList = find(kind(MUSIC), key),
				threeList = find(kind(THREE), key);
		if (key == null) {
			// The default search lists the most played.
			Comparator<Item> played = new Comparator<Item>() {
				@Override
				public int compare(Item a, Item b) {
					return b.playNum - a.playNum;
				}
			};
			Collections.sort(originalList, played);
			Collections.sort(musicList, played);
			Collections.sort(albumList, new Comparator<Album>() {
				@Override
				public int compare(Album a, Album b) {
					return b.playNum - a.playNum;
				}
			});
		} else {
			newestFirst(albumList);
			newestItemsFirst(originalList);
			newestItemsFirst(musicList);
		}
		newestItemsFirst(threeList);
		JSONObject resp = new JSONObject();
		resp.put("periodicals", albumArray(first(albumList, SEARCH_GROUP - 1), viewer, r.get("pstyle")));
		resp.put("originals", itemArray(first(originalList, SEARCH_GROUP), viewer, r.get("ostyle")));
		resp.put("musics", itemArray(first(musicList, SEARCH_GROUP), viewer, r.get("mstyle")));
		resp.put("threeData", itemArray(first(threeList, SEARCH_GROUP), viewer, r.get("mstyle")));
		return ok(resp);
	}

	/** Items whose name, artist or album holds key, case aside; a null key takes them all. */
	private List<Item> find(List<Item> list, String key) {
		List<Item> found = new ArrayList<Item>();
		for (Item it : list) {
			Album al = albums.get(it.periodicalId);
			if (holds(key, it.name, artist(it), al == null ? "" : al.title)) {
				found.add(it);
			}
		}
		return found;
	}

	private List<Album> findAlbums(String key) {
		List<Album> found = new ArrayList<Album>();
		for (Album al : albums.values()) {
			if (holds(key, al.title, al.description)) {
				found.add(al);
			}
		}
		return found;
	}

	private static boolean holds(String key, String... texts) {
		if (key == null) {
			return true;
		}
		String k = key.trim().toLowerCase(Locale.ROOT);
		for (String text : texts) {
			if (text.toLowerCase(Locale.ROOT).contains(k)) {
				return true;
			}
		}
		return false;
	}

	/** A user's crop becomes an original ring, by them, of the file they sent. */
	private JSONObject upload(User viewer, Request r) throws JSONException {
		if (viewer == null) {
			return answer(NOT_LOGGED_IN, "未登录", null);
		}
		Upload file = r.files.get("file");
		if (file == null || file.data.length == 0) {
			return answer(BAD_REQUEST, "没有文件", null);
		}
		String fileName = empty(r.get("fileName")) ? file.fileName : r.get("fileName");
		fileName = fileName == null ? "" : fileName.replaceAll(".*[/\\\\]", "");
		int dot = fileName.lastIndexOf('.');
		String ext = extension(file.fileName, extension(fileName, "mp3"));
		Item source = items.get(r.get("musicId"));
		Item it = new Item();
		it.id = "o" + (++lastId);
		it.kind = ORIGINAL;
		it.type = number(r.get("type"), 3);
		it.name = dot > 0 ? fileName.substring(0, dot) : fileName.isEmpty() ? "原创铃声" + it.id : fileName;
		it.ext = ext.matches("[a-z0-9]+") ? ext : "mp3";
		it.artistId = viewer.id;
		it.musicId = source == null ? "" : source.id;
		it.musicName = r.get("musicName") != null ? r.get("musicName") : source == null ? "" : source.name;
		it.periodicalId = albums.containsKey(r.get("periodicalId")) ? r.get("periodicalId") : "";
		it.imageKey = source != null ? source.imageKey : viewer.imageKey;
		it.audio = file.data;
		it.duration = Assets.duration(file.data);
		it.createBy = 1;
		it.created = now();
		items.put(it.id, it);
		JSONObject original = itemJson(it, viewer, r.get("imageStyle"));
		original.put("isLike", original.remove("praise"));
		return ok(new JSONObject().put("original", original));
	}

	private JSONObject addPlay(String id, String periodicalId) throws JSONException {
		Item it = items.get(id);
		Album al = albums.get(periodicalId);
		if (it == null && al == null) {
			return answer(MISSING, "内容不存在", null);
		}
		JSONObject resp = new JSONObject();
		if (it != null) {
			it.playNum++;
			resp.put("id", it.id).put("playNum", it.playNum);
		}
		if (al != null) {
			al.playNum++;
			resp.put("periodicalId", al.id).put("periodicalPlayNum", al.playNum);
		}
		return ok(resp);
	}

	/**
	 * A device's details (all of them, on its first run) or its new version (after an update), as
	 * JSON in the parameter key; the answer holds the version known before.
	 */
	private JSONObject device(String key, boolean details) throws JSONException {
		JSONObject sent;
		try {
			sent = new JSONObject(key);
		} catch (JSONException | NullPointerException e) {
			return answer(BAD_REQUEST, "参数错误", null);
		}
		String did = sent.optString("did");
		String version = sent.optString("version");
		if (empty(did) || empty(version) || details && empty(sent.optString("platform"))) {
			return answer(BAD_REQUEST, "参数错误", null);
		}
		JSONObject known = devices.get(did);
		String before = known == null ? "" : known.optString("version");
		if (details || known == null) {
			devices.put(did, sent);
		} else {
			known.put("version", version);
		}
		return ok(new JSONObject().put("did", did).put("version", version).put("before", before));
	}

	private static String day(int fromToday) {
		return java.time.LocalDate.now().plusDays(fromToday).toString();
	}

	/** Splash pictures not yet over. */
	private JSONObject splash() throws JSONException {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
		JSONArray list = new JSONArray();
		for (Splash s : splashes) {
			if (s.end.compareTo(today) >= 0) {
				list.put(new JSONObject().put("imageUrl", imageUrl(s.imageKey, "@480w_800h"))
						.put("startTime", s.start).put("endTime", s.end).put("version", s.version));
			}
		}
		return ok(new JSONObject().put("list", list));
	}

	// ---------------------------------------------------------------- paging and JSON

	private JSONObject byTime(String name, List<Item> list, String urlTime, User viewer, String style)
			throws JSONException {
		long before = number(urlTime, Long.MAX_VALUE);
		List<Item> older = new ArrayList<Item>();
		for (Item it : newestItemsFirst(list)) {
			if (it.created < before) {
				older.add(it);
			}
		}
		return ok(new JSONObject().put(name, itemArray(first(older, PAGE_SIZE), viewer, style)));
	}

	private JSONObject byPage(String name, List<Item> list, String page, User viewer, String style)
			throws JSONException {
		return ok(new JSONObject().put(name, itemArray(page(list, page), viewer, style)));
	}

	private JSONObject albumPage(List<Album> list, String page, User viewer, String style) throws JSONException {
		return ok(new JSONObject().put("periodicals", albumArray(page(list, page), viewer, style)));
	}

	private static <T> List<T> page(List<T> list, String page) {
		int from = (Math.max(number(page, 1), 1) - 1) * PAGE_SIZE;
		return list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()));
	}

	private static <T> List<T> first(List<T> list, int n) {
		return list.subList(0, Math.min(n, list.size()));
	}

	private static List<Item> newestItemsFirst(List<Item> list) {
		Collections.sort(list, new Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				return Long.compare(b.created, a.created);
			}
		});
		return list;
	}

	private static List<Album> newestFirst(List<Album> list) {
		Collections.sort(list, new Comparator<Album>() {
			@Override
			public int compare(Album a, Album b) {
				return Long.compare(b.created, a.created);
			}
		});
		return list;
	}

	private JSONArray itemArray(List<Item> list, User viewer, String style) throws JSONException {
		JSONArray array = new JSONArray();
		for (Item it : list) {
			array.put(itemJson(it, viewer, style));
		}
		return array;
	}

	private JSONArray albumArray(List<Album> list, User viewer, String style) throws JSONException {
		JSONArray array = new JSONArray();
		for (Album al : list) {
			array.put(albumJson(al, viewer, style));
		}
		return array;
	}

	private String artist(Item it) {
		return ORIGINAL.equals(it.kind) ? users.get(it.artistId).nickname : it.artist;
	}

	private String audioUrl(Item it) {
		return base + "files/audio/" + it.id + "." + it.ext;
	}

	/** A three-data item has no sourceUrl: the app asks three/get for what it plays. */
	private JSONObject itemJson(Item it, User viewer, String style) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", it.id);
		o.put("name", it.name);
		o.put("artist", artist(it));
		o.put("artistId", it.artistId);
		o.put("duration", it.duration);
		o.put("createDate", it.created);
		o.put("createBy", it.createBy);
		o.put("type", it.type);
		if (!THREE.equals(it.kind)) {
			Item source = items.get(it.musicId);
			o.put("sourceKey", "audio-" + it.id);
			o.put("sourceUrl", audioUrl(it));
			o.put("originalUrl", audioUrl(source == null ? it : source));
		}
		o.put("lyricKey", it.lyric == null ? "" : "lrc-" + it.id);
		o.put("lyricUrl", it.lyric == null ? "" : base + "files/lrc/" + it.id + ".lrc");
		Album al = albums.get(it.periodicalId);
		o.put("album", al == null ? "" : al.title);
		o.put("playNum", it.playNum);
		o.put("praiseNum", countPraises(null, relation(it), it.id));
		o.put("praise", findPraise(viewer, relation(it), it.id) != null);
		o.put("musicId", it.musicId);
		o.put("musicName", it.musicName);
		o.put("periodicalId", it.periodicalId);
		putImage(o, it.imageKey, style);
		return o;
	}

	private JSONObject albumJson(Album al, User viewer, String style) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", al.id);
		o.put("title", al.title);
		o.put("description", al.description);
		o.put("videoUrl", al.videoUrl.isEmpty() ? "" : base + al.videoUrl);
		o.put("vol", al.vol);
		o.put("praiseNum", countPraises(null, REL_ALBUM, al.id));
		o.put("cropNum", al.cropNum);
		o.put("playNum", al.playNum);
		o.put("musicNum", al.tracks.size());
		o.put("praise", findPraise(viewer, REL_ALBUM, al.id) != null);
		o.put("createDate", al.created);
		putImage(o, al.imageKey, style);
		return o;
	}

	/** targetUrl is JSON in a string; a web target on this server is made absolute. */
	private JSONArray bannerArray(String style) throws JSONException {
		JSONArray array = new JSONArray();
		for (Banner b : banners) {
			JSONObject target = new JSONObject(b.target.toString());
			String url = target.optString("targetUrl");
			if (!url.isEmpty() && !url.startsWith("http")) {
				target.put("targetUrl", base + url);
			}
			JSONObject o = new JSONObject();
			o.put("id", b.id);
			o.put("name", b.name);
			o.put("description", b.description);
			o.put("imageUrl", imageUrl(b.imageKey, style));
			o.put("imageKey", b.imageKey);
			o.put("type", b.type);
			o.put("targetUrl", target.toString());
			array.put(o);
		}
		return array;
	}

	private JSONObject userJson(User u, User viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", u.id);
		o.put("uid", u.uid);
		o.put("did", "");
		o.put("sex", u.sex);
		o.put("description", u.description);
		o.put("nickname", u.nickname);
		o.put("imageUrl", avatarUrl(u));
		o.put("imageKey", u.imageKey);
		o.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(u.created)));
		o.put("type", u.type);
		o.put("attention", findFollow(viewer, u) != null);
		o.put("isFollow", findFollow(u, viewer) != null);
		return o;
	}

	/** A user with counts; the token only for the user's own login. */
	private JSONObject userAnswer(User u, String token, User viewer) throws JSONException {
		JSONObject resp = new JSONObject();
		resp.put("user", userJson(u, viewer));
		if (token != null) {
			resp.put("token", token);
		}
		resp.put("attentionCount", countFollows(u.id, null));
		resp.put("beAttentionCount", countFollows(null, u.id));
		resp.put("praiseCount", countPraises(u.id, -1, null));
		int bePraised = 0;
		for (Item it : originals(u.id, null)) {
			bePraised += countPraises(null, REL_ORIGINAL, it.id);
		}
		resp.put("bePraiseCount", bePraised);
		resp.put("musicCount", originals(u.id, null).size());
		return ok(resp);
	}

	private String avatarUrl(User u) {
		return u.headUrl.isEmpty() ? imageUrl(u.imageKey, null) : u.headUrl;
	}

	private void putImage(JSONObject o, String key, String style) throws JSONException {
		o.put("imageKey", key);
		o.put("imageUrl", imageUrl(key, style));
		o.put("suffix", images.containsKey(key) ? extension(images.get(key).fileName, "jpg") : "png");
	}

	/** A generated picture takes the size the app asked for ("@100w_100h_1e_1c.jpg"). */
	private String imageUrl(String key, String style) {
		Upload up = images.get(key);
		if (up != null) {
			return base + "files/image/" + key + "." + extension(up.fileName, "jpg");
		}
		Matcher m = STYLE.matcher(style == null ? "" : style);
		return base + "files/image/" + key + ".png" + (m.find() ? "?w=" + m.group(1) + "&h=" + m.group(2) : "");
	}

	// ---------------------------------------------------------------- files

	/** A file the answers point at (files/audio, files/lrc, files/image, files/apk), or null. */
	synchronized Content file(String path, Request r) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String id = dot < 0 ? name : name.substring(0, dot);
		if (path.startsWith("files/apk/")) {
			App app = apps.get(id);
			return app == null || !name.equals(app.id + ".apk") ? null
					: new Content("application/vnd.android.package-archive",
							Assets.apk(app.pkg, app.versionName, app.name, app.sizeKb));
		}
		if (path.startsWith("files/audio/")) {
			Item it = items.get(id);
			if (it == null || THREE.equals(it.kind) || !name.equals(it.id + "." + it.ext)) {
				return null;
			}
			if (it.audio == null) {
				it.audio = Assets.mp3(it.id, it.duration, it.type == 1);
			}
			return new Content(audioType(it.ext), it.audio);
		}
		if (path.startsWith("files/lrc/")) {
			Item it = items.get(id);
			return it == null || it.lyric == null ? null
					: new Content("text/plain; charset=utf-8", it.lyric.getBytes(StandardCharsets.UTF_8));
		}
		if (path.startsWith("files/image/")) {
			Upload up = images.get(id);
			if (up != null) {
				String type = URLConnection.guessContentTypeFromName(up.fileName);
				return new Content(type != null ? type : up.contentType != null ? up.contentType : "image/jpeg", up.data);
			}
			if (!knownImage(id)) {
				return null;
			}
			return new Content("image/png", Assets.png(id, clamp(number(r.get("w"), 200)), clamp(number(r.get("h"), 200))));
		}
		return null;
	}

	private static int clamp(int size) {
		return Math.max(8, Math.min(size, 2000));
	}

	private boolean knownImage(String key) {
		for (User u : users.values()) {
			if (u.imageKey.equals(key)) {
				return true;
			}
		}
		for (Item it : items.values()) {
			if (it.imageKey.equals(key)) {
				return true;
			}
		}
		for (Album al : albums.values()) {
			if (al.imageKey.equals(key)) {
				return true;
			}
		}
		for (Banner b : banners) {
			if (b.imageKey.equals(key)) {
				return true;
			}
		}
		for (Splash s : splashes) {
			if (s.imageKey.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/** The page a share link opens: the ring or album, playable in a browser. */
	synchronized Content sharePage(String id) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		Item it = items.get(id);
		Album al = albums.get(id);
		if (it != null && !THREE.equals(it.kind)) {
			html.append(escape(it.name)).append("</title></head><body><h1>").append(escape(it.name)).append("</h1><p>")
					.append(escape(artist(it))).append("</p><img src=\"").append(imageUrl(it.imageKey, "@200w_200h"))
					.append("\"><p><audio controls src=\"").append(audioUrl(it)).append("\"></audio></p>");
		} else if (al != null) {
			html.append(escape(al.title)).append("</title></head><body><h1>").append(escape(al.title)).append("</h1><p>")
					.append(escape(al.description)).append("</p><img src=\"").append(imageUrl(al.imageKey, "@320w_213h"))
					.append("\"><ol>");
			for (String track : al.tracks) {
				Item t = items.get(track);
				html.append("<li>").append(escape(t.name)).append(" <audio controls src=\"").append(audioUrl(t))
						.append("\"></audio></li>");
			}
			html.append("</ol>");
		} else {
			return null;
		}
		html.append("</body></html>");
		return new Content("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String audioType(String ext) {
		switch (ext) {
		case "mp3":
			return "audio/mpeg";
		case "aac":
			return "audio/aac";
		case "wav":
			return "audio/wav";
		case "amr":
			return "audio/amr";
		default:
			return "application/octet-stream";
		}
	}

	// ---------------------------------------------------------------- small helpers

	/** Creation times are unique, as the app pages by them. */
	private long now() {
		long latest = lastTime;
		for (Item it : items.values()) {
			latest = Math.max(latest, it.created);
		}
		lastTime = Math.max(System.currentTimeMillis(), latest + 1);
		return lastTime;
	}

	private static String extension(String fileName, String otherwise) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 || dot == fileName.length() - 1 ? otherwise : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static long number(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
