package com.talmeria.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets an audio file as the ringtone, notification or alarm sound, and keeps its MediaStore row.
 * Durations are in seconds, as MediaBean.duration holds them; the MediaStore keeps milliseconds.
 */
public class SetRingUtil {

	public static void setMyRingtone(Context context, String path, long duration) {
		setRing(context, path, duration, RingtoneManager.TYPE_RINGTONE,
				MediaStore.Audio.Media.IS_RINGTONE, "已成功设置在来电铃声！");
	}

	public static void setMyNotification(Context context, String path, long duration) {
		setRing(context, path, duration, RingtoneManager.TYPE_NOTIFICATION,
				MediaStore.Audio.Media.IS_NOTIFICATION, "已成功设置在短信铃声！");
	}

	public static void setMyAlarm(Context context, String path, long duration) {
		setRing(context, path, duration, RingtoneManager.TYPE_ALARM,
				MediaStore.Audio.Media.IS_ALARM, "已成功设置在闹钟铃声！");
	}

	/**
	 * Marks the file's row (inserted first if missing) with the flag, no longer as music, and
	 * makes it the default sound of that type. Failures (no row, no right to change the settings)
	 * are reported with a toast.
	 */
	private static void setRing(Context context, String path, long duration, int type, String flag, String done) {
		try {
			Uri uri = getUri(context, path, duration, null);
			if (uri == null) {
				Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
				return;
			}
			ContentValues values = new ContentValues();
			values.put(flag, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			context.getContentResolver().update(uri, values, null, null);
			RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
			Toast.makeText(context, done, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the content Uri of the file's MediaStore row, inserting the row when there is none.
	 * The title is the file name without its extension when none is given. A MediaStore that keeps
	 * its own paths (Android 10 on) refuses rows for outside files: the row then goes into its
	 * Ringtones folder and gets a copy of the file. Returns null when the MediaStore takes no row.
	 */
	public static Uri getUri(Context context, String path, long duration, String title) {
		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		long id = findAudioId(context, path);
		if (id != -1) {
			return ContentUris.withAppendedId(table, id);
		}
		File file = new File(path);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title != null ? title : (dot > 0 ? name.substring(0, dot) : name));
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/*");
		values.put(MediaStore.Audio.Media.DURATION, duration * 1000);
		try {
			return context.getContentResolver().insert(table, values);
		} catch (RuntimeException e) {
			return Build.VERSION.SDK_INT >= 29 ? insertCopy(context, table, values, file) : null;
		}
	}

	private static Uri insertCopy(Context context, Uri table, ContentValues values, File file) {
		ContentResolver resolver = context.getContentResolver();
		values.remove(MediaStore.MediaColumns.DATA);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + "/");
		Uri uri = resolver.insert(table, values);
		if (uri == null) {
			return null;
		}
		try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return uri;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			resolver.delete(uri, null, null);
			return null;
		}
	}

	/**
	 * Removes the file's MediaStore row, if any.
	 */
	public static void deleteAudioId(Context context, String path) {
		long id = findAudioId(context, path);
		if (id != -1) {
			context.getContentResolver().delete(
					ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(path), id), null, null);
		}
	}

	/**
	 * Deletes the file and its MediaStore row.
	 */
	public static void deleteRing(Context context, String path) {
		deleteAudioId(context, path);
		new File(path).delete();
	}

	/**
	 * The row of the file itself, else (Android 10 on) the row of its copy in the Ringtones folder.
	 */
	private static long findAudioId(Context context, String path) {
		long id = findAudioId(context, path, MediaStore.MediaColumns.DATA + "=?", path);
		if (id == -1 && Build.VERSION.SDK_INT >= 29) {
			id = findAudioId(context, path, MediaStore.MediaColumns.DISPLAY_NAME + "=? AND "
					+ MediaStore.MediaColumns.RELATIVE_PATH + "=?", new File(path).getName(),
					Environment.DIRECTORY_RINGTONES + "/");
		}
		return id;
	}

	private static long findAudioId(Context context, String path, String selection, String... args) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(path),
				new String[]{MediaStore.MediaColumns._ID}, selection, args, null);
		if (cursor == null) {
			return -1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
