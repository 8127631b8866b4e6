/*
 * Loads audio entries from the device media store in the background, optionally narrowed to titles
 * containing a filter string, and skips .aac files and files no longer on disk. loadInBackground
 * builds the list on a worker thread, and deliverResult caches it and hands it on while the loader
 * is started. onStartLoading redelivers the cache or forces a query, onStopLoading cancels any
 * running load, and onReset stops and clears the cache so the next start queries again.
 */
package com.talmeria.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.synoro.libary.util.CloseUtils;
import com.talmeria.model.LocalRing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalRingsLoader extends AsyncTaskLoader<List<LocalRing>> {

	/**
	 * Differs from CropedLocalRingsLoader.ID so both loaders can live in one loader manager.
	 */
	public static final int ID = 987654322;
	private List<LocalRing> ringsDetail;

	private String filter;

	public LocalRingsLoader(Context context, String filter) {
		super(context);
		this.filter = filter;
	}

	@Override
	public List<LocalRing> loadInBackground() {
		List<LocalRing> ringsDetail = new ArrayList<LocalRing>();
		Cursor cursor = null;

		ContentResolver resolver = getContext().getContentResolver();
		try {

			String selection = null;
			String[] selectionArgs = null;
			// A null or empty filter leaves selection and args null, so every audio row is read;
			// for example, filter "bell" becomes the argument "%bell%", matching any title
			// containing bell.
			if (!TextUtils.isEmpty(filter)) {
				// the filter is bound as an argument, not concatenated into the SQL
				selection = "(TITLE LIKE ?)";
				selectionArgs = new String[] { "%" + filter + "%" };
			}
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				LocalRing detail = new LocalRing();
				detail.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));

				// The suffix check is case-sensitive, so a path ending in .AAC is kept; a null
				// path throws and, like any exception here, ends the loop with the rows gathered
				// so far.
				if(detail.getPath().endsWith(".aac")||!new File(detail.getPath()).exists()){
					continue;
				}
				
				detail.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
				detail.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
				detail.setDuratin(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
				detail.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
				detail.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
				detail.setAlarm(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0);
				detail.setMusic(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)) != 0);
				detail.setNotiFication(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0);
				detail.setRingTone(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0);
				ringsDetail.add(detail);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.closeQuietly(cursor);
		}

		return ringsDetail;
	}

	@Override
	public void onCanceled(List<LocalRing> data) {
		super.onCanceled(data);

	}

	@Override
	public void deliverResult(List<LocalRing> data) {
		if (isReset()) {
			if (data != null) {
				onReleaseResources(data);
			}
		}

		// Cached even when the loader is not started, so the next onStartLoading can hand it over
		// without a new query.
		ringsDetail = data;

		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (ringsDetail != null) {
			deliverResult(ringsDetail);
		} else {
			forceLoad();
		}

		super.onStartLoading();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
		super.onStopLoading();
	}

	protected void onReleaseResources(List<LocalRing> data) {

	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();

		// Clearing the cache makes the next onStartLoading call forceLoad.
		ringsDetail = null;

	}

}
