/*
 * Loads, off the main thread, a newest-first list of MediaBean entries from the external audio
 * media store, limited to files whose path contains the given string and that still exist on disk.
 * ringsDetail caches the last delivered list for restarts and is cleared on reset.
 */
package com.talmeria.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.talmeria.model.MediaBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalDownRingsLoader extends android.support.v4.content.AsyncTaskLoader<List<MediaBean>> {

	/**
	 * Same value as the id in the other two loaders here, so one LoaderManager can hold only one
	 * of them under this id at a time.
	 */
	public static final int ID = 987654323;
	private   List<MediaBean> ringsDetail;
	private  String path;

	public LocalDownRingsLoader(Context context,String path) {
		super(context);
		this.path=path;
	}

	@Override
	public List<MediaBean> loadInBackground() {
		List<MediaBean> arrayList = new ArrayList<MediaBean>();
		ContentResolver resolver = getContext()
				.getContentResolver();
		Cursor cursor =null;
		try {
		    cursor=resolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Audio.Media.DATE_ADDED + " desc");
			while (cursor!=null&&cursor.moveToNext()) {
				MediaBean ring = new MediaBean();
				ring.setSrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
				// only keep existing files whose path contains the given path
				if (ring.getSrcPath().indexOf(path) != -1
						&&new File(ring.getSrcPath()).exists()) {
					ring.id = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					ring.name = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					// Read as an int of milliseconds and truncated to whole seconds, e.g. 59999
					// gives 59.
					ring.duration = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) / 1000;
					ring.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					ring.album = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					arrayList.add(ring);
				}
			}
		} catch (Exception e) {
			// Stops the scan on the first error; entries collected before it are still returned.
			e.printStackTrace();
		}finally{
		    com.synoro.libary.h.CloseTools.closeQuietly(cursor);
		}
		return arrayList;
	}

	@Override
	public void onCanceled(List<MediaBean> data) {
		super.onCanceled(data);
	}

	@Override
	public void deliverResult(List<MediaBean> data) {
		if (isReset()) {
			if (data != null) {
				onReleaseResources(data); 
			}
		}
		// Cached whatever the state, and passed to the client only while started.
		ringsDetail = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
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

	protected void onReleaseResources(List<MediaBean> data) {

	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		// Clearing the cache makes the next start run a fresh query.
		ringsDetail = null;
	}


}
