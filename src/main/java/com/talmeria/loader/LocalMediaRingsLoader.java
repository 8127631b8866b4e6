/*
 * Reads the external audio media store in the background and returns LocalRing entries, newest
 * first, for existing files whose path contains the given string, including the alarm, music,
 * notification and ringtone flags. The last list is cached in ringsDetail so a restart resends it
 * instead of querying, and a reset drops it.
 */
package com.talmeria.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.talmeria.model.LocalRing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaRingsLoader extends android.support.v4.content.AsyncTaskLoader<List<LocalRing>> {

	public static final int ID = 987654323;
	private   List<LocalRing> ringsDetail;
	/**
	 * Matched with indexOf, so the string may occur anywhere in a file path, not only as a prefix.
	 */
	private  String path;

	public LocalMediaRingsLoader(Context context,String path) {
		super(context);
		this.path=path;
	}

	@Override
	public List<LocalRing> loadInBackground() {
		List<LocalRing> arrayList = new ArrayList<LocalRing>();
		final ContentResolver resolver = getContext()
				.getContentResolver();
		  Cursor cursor = null;
		try {
			 // No selection, so filtering happens row by row below; DATE_ADDED descending puts the
			 // newest files first.
			 cursor=resolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Audio.Media.DATE_ADDED + " desc");
			while (cursor!=null&&cursor.moveToNext()) {
				LocalRing ring = new LocalRing();
				ring.setPath(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
				// only keep existing files whose path contains the given path
				if (ring.getPath().indexOf(path) != -1
						&&new File(ring.getPath()).exists()) {
					ring.setId(cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
					ring.setTitle(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
					// Milliseconds divided by 1000 with truncation, e.g. 1500 becomes 1.
					ring.setDuratin(cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) / 1000);
					ring.setArtist(cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
					ring.setAlbum(cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
					// Flag columns hold integers; any non-zero value counts as true.
					ring.setAlarm(0 != cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)));
					ring.setMusic(0 != cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)));
					ring.setNotiFication(0 != cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
					ring.setRingTone(0 != cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
					arrayList.add(ring);
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop early and the partial list is returned.
			e.printStackTrace();
		}finally{
		    com.synoro.libary.h.CloseTools.closeQuietly(cursor);
		}
		return arrayList;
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
		// A cached list is redelivered at once; only without one does forceLoad start
		// loadInBackground.
		if (ringsDetail != null) {
			deliverResult(ringsDetail);
		} else{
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
