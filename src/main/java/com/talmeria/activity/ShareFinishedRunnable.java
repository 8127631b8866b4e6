/*
 * Finishing step of a share write, posted by ShareSelectionThread to the editor's handler once the
 * output file exists. It registers the file in the media store using the owner thread's path,
 * title and duration, and sets the new content URI as the activity result. It then counts the save
 * in preferences and either starts the upload or opens the login dialog first. ShareUploadTask and
 * ShareLoginListener keep a reference to this object, and through its owner they reach the path
 * and the editor.
 */
package com.talmeria.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import com.telvivio.R;
import com.talmeria.crop.FileSaveDialog;
import com.talmeria.fragment.LoginDialogFragment;

import java.io.File;

class ShareFinishedRunnable implements Runnable {
	final ShareSelectionThread owner;

	ShareFinishedRunnable(ShareSelectionThread owner, File outFile) {
		this.owner = owner;
		this.outFile = outFile;
	}

	/**
	 * The file the owner thread just wrote; its length is read here to fill the SIZE column.
	 */
	final File outFile;

	/**
	 * Runs on the handler's thread once the file has been written.
	 */
	public void run() {
		long length = outFile.length();

		// Artist and album both carry the app's name. Appending an empty string turns the
		// CharSequence from getText into a String.
		String artist = this.owner.activity.getResources().getText(
				R.string.app_name)
				+ "";

		ContentValues values = new ContentValues();

		values.put(MediaStore.MediaColumns.DATA, this.owner.outPath);
		values.put(MediaStore.MediaColumns.TITLE, this.owner.title.toString());
		values.put(MediaStore.MediaColumns.SIZE, length);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, artist);
		// duration is in seconds, while MediaStore stores milliseconds, so 30 becomes 30000.
		values.put(MediaStore.Audio.Media.DURATION,
				this.owner.duration * 1000);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);

		// getContentUriForPath picks the internal or external audio table from the path.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(this.owner.outPath);

		// insertMedia forwards to SetRingUtil.insert, which can return null; the result Intent
		// then carries no data URI.
		Uri newUri = TalmeRiaActivity.insertMedia(this.owner.activity,
				uri, values);

		// The launching activity receives this result only when the editor finishes.
		this.owner.activity.setResult(Activity.RESULT_OK, new Intent().setData(newUri));

		SharedPreferences preferences = this.owner.activity.getPreferences(Context.MODE_PRIVATE);
		// Counts successful saves in the activity's private preferences; commit() writes
		// synchronously.
		int successCount = preferences.getInt("success_count", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("success_count", successCount + 1);
		editor.commit();

		// Upload happens only when not launched to pick content. With a user set, only FILE_MUSIC
		// uploads.
		if (!this.owner.activity.mWasGetContentIntent) {
			// A non-null getUser_2 goes straight to the upload check. A null one opens the login
			// dialog, whose listener uploads with the same arguments.
			if (this.owner.activity.getmApplication().getUser_2() != null) {
				if (this.owner.activity.mNewFileKind == FileSaveDialog.FILE_MUSIC) {
					// Type 3 is the same upload type that ShareLoginListener and the editor's save
					// path use.
					new ShareUploadTask(this, this.owner.outPath,
							this.owner.activity,
							this.owner.activity.mediaBean,
							this.owner.activity.mRecAlbumBean, 3).execute(new Void[0]);
				}
			} else {
				// Without a user, login comes first, and its callback uploads without checking the
				// file kind.
				LoginDialogFragment.lancher(owner.activity,
						new ShareLoginListener(this)); // 登录注册
			}
		}
	}
}
