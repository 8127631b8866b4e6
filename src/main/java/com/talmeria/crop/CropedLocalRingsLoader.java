/*
 * Loads audio entries from the device media store in the background, keeping only rows whose file
 * path contains a given substring and whose file still exists on disk. loadInBackground builds the
 * list on a worker thread. deliverResult caches the list and passes it on while the loader is
 * started. onStartLoading either redelivers that cache or forces a fresh query, and onReset drops
 * the cache so the next start queries again.
 */
package com.talmeria.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.synoro.libary.util.CloseUtils;
import com.talmeria.model.LocalRing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CropedLocalRingsLoader extends AsyncTaskLoader<List<LocalRing>> {

	/**
	 * Loader id, distinct from the one in LocalRingsLoader so both loaders can be registered with
	 * the same loader manager.
	 */
	public static final int ID = 987654323;
	/**
	 * Last delivered list; null means nothing is cached yet, which makes onStartLoading run a new
	 * query.
	 */
	private List<LocalRing> ringsDetail;

	private String path;

	public CropedLocalRingsLoader(Context context, String path) {
		super(context);
		this.path = path;
	}

	@Override
	public List<LocalRing> loadInBackground() {
		List<LocalRing> ringsDetail = new ArrayList<LocalRing>();
		Cursor cursor = null;

		ContentResolver resolver = getContext().getContentResolver();
		try {

			// Rows come newest first by date added, and skipping rows below keeps that order.
			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATE_ADDED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				LocalRing detail = new LocalRing();
				detail.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
				// A null path, here or in the row, throws; like any exception in the loop it is
				// caught below, so only the rows gathered so far are returned.
				if (detail.getPath().indexOf(path) == -1 || !new File(detail.getPath()).exists()) {
					continue;
				}

				detail.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
				detail.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
				detail.setDuratin(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
				detail.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
				detail.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
				// The IS_* columns are integers; any nonzero value counts as true.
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

		ringsDetail = null;

	}

}
