/*
 * Upload task started from the login dialog's share callback. On success it chooses a cover bitmap
 * from the cache or the launcher icon, and opens the share popup on the owner's activity. On
 * failure it shows a toast with the owner's context.
 */
package com.talmeria.activity;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.synoro.libary.h.BitmapTools;
import com.telvivio.R;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.task.UploadImageTask;

import java.io.File;

/**
 * Upload result handler for the login-callback path; the toast uses the context stored in its
 * owner.
 */
class SavedUploadAfterLoginTask extends UploadImageTask {
	SavedUploadAfterLoginTask(SavedUploadLoginListener owner, String path,
			FragmentActivity activity, MediaBean bean, RecAlbumBean albumBean,
			int type) {
		super(path, activity, bean, albumBean, type);
		// The owner supplies both the activity for the popup and the context for the toast.
		this.owner = owner;
	}

	/**
	 * Listener that created this task; its fields are read only in onPostExecute.
	 */
	private final SavedUploadLoginListener owner;

	@Override
	protected void onPostExecute(MediaBean result) {
		// A null result means the upload failed.
		if (null != result) {
			Bitmap bitmap;
			// Uses the cached image named by cacheKey when an image URL is present; otherwise uses
			// the launcher icon.
			if (null != result.mImageItemBean
					&& !result.mImageItemBean.imgUrl.equals("")) {
				// The activity's cache directory is where the cached cover is looked up by
				// cacheKey.
				File file = new File(owner.activity.getCacheDir(),
						result.mImageItemBean.cacheKey);
				bitmap = BitmapTools.decodeFile(owner.activity, file);
			} else {
				bitmap = BitmapTools.decodeResource(owner.activity,
						R.drawable.ic_launcher);
			}

			// The popup is anchored to the owner activity's main and share_bg views.
			owner.activity.showSharePop(owner.activity, result, bitmap,
					owner.activity.findViewById(R.id.main),
					owner.activity.findViewById(R.id.share_bg));
		} else {// 上传失败
			Toast.makeText(owner.context, "上传失败", Toast.LENGTH_SHORT).show();
		}
		// The superclass step runs after both outcomes.
		super.onPostExecute(result);
	}

}
