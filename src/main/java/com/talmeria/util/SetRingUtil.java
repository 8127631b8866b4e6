/*
 * Turns a file path into a MediaStore audio row, by finding the row whose _data equals the path or
 * inserting one, then flags that row and makes its Uri the system default for one sound type. The
 * three public setters differ only in type, flag and message; the delete helpers reuse the same
 * path lookup.
 */
package com.talmeria.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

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
			// The null title lets getUri take the title from the file name.
			Uri uri = getUri(context, path, duration, null);
			if (uri == null) {
				Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
				return;
			}
			ContentValues values = new ContentValues();
			values.put(flag, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			context.getContentResolver().update(uri, values, null, null);
			// This call needs the right to write system settings; a SecurityException lands in the
			// catch and shows the failure toast.
			RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
			Toast.makeText(context, done, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the content Uri of the file's MediaStore row, inserting the row when there is none.
	 * The title is the file name without its extension when none is given. Returns null when the
	 * MediaStore takes no row.
	 */
	public static Uri getUri(Context context, String path, long duration, String title) {
		// The table, internal or external, is chosen from the path.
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
		// For "song.mp3" the title is "song"; dot > 0 keeps a name such as ".mp3" whole.
		values.put(MediaStore.MediaColumns.TITLE, title != null ? title : (dot > 0 ? name.substring(0, dot) : name));
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/*");
		// Seconds to milliseconds: 30 becomes 30000.
		values.put(MediaStore.Audio.Media.DURATION, duration * 1000);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		return insert(context, table, values);
	}

	/**
	 * Inserts a MediaStore row. A MediaStore that names its files itself refuses _data on insert:
	 * the row is then made without it and pointed at the file by an update. Returns null when the
	 * MediaStore takes no row (one that keeps its own paths refuses rows for outside files).
	 */
	public static Uri insert(Context context, Uri table, ContentValues values) {
		try {
			return context.getContentResolver().insert(table, values);
		} catch (IllegalArgumentException e) {
			// A copy, so the caller's values still hold _data afterwards.
			ContentValues row = new ContentValues(values);
			row.remove(MediaStore.MediaColumns.DATA);
			try {
				Uri uri = context.getContentResolver().insert(table, row);
				if (uri != null) {
					ContentValues data = new ContentValues();
					data.put(MediaStore.MediaColumns.DATA, values.getAsString(MediaStore.MediaColumns.DATA));
					// Points the new row at the file, since the insert left _data out.
					context.getContentResolver().update(uri, data, null, null);
				}
				return uri;
			} catch (RuntimeException refused) {
				// Any failure in the retry, the update included, returns null.
				refused.printStackTrace();
				return null;
			}
		} catch (RuntimeException e) {
			// Other insert failures also give null, which setRing reports as a failure.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Removes the file's MediaStore row, if any.
	 */
	public static void deleteAudioId(Context context, String path) {
		long id = findAudioId(context, path);
		if (id != -1) {
			// The table is chosen from the path, as in getUri.
			context.getContentResolver().delete(
					ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(path), id), null, null);
		}
	}

	/**
	 * Deletes the file and its MediaStore row.
	 */
	public static void deleteRing(Context context, String path) {
		deleteAudioId(context, path);
		// The result of File.delete is ignored, so a file that stays is not reported.
		new File(path).delete();
	}

	private static long findAudioId(Context context, String path) {
		// Matches rows whose _data equals the path exactly; the first match's _id is returned.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(path),
				new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
		if (cursor == null) {
			// -1 stands for no row, both when the query gives no cursor and when nothing matches.
			return -1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			// Closed in finally, so the cursor is released also when reading fails.
			cursor.close();
		}
	}
}
