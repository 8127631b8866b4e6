/*
 * Upload task started after a successful login on the share path. It runs UploadImageTask's type-3
 * upload, then in onPostExecute either opens the editor's share popup with a cover bitmap or shows
 * a toast. It matches ShareUploadTask step for step and differs only in the owner chain it walks
 * to reach the editor.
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
 * Upload result handler for the path that goes through the login dialog first; the activity sits
 * three owners up.
 */
class ShareUploadAfterLoginTask extends UploadImageTask {

	ShareUploadAfterLoginTask(ShareLoginListener owner, String path,
			FragmentActivity activity, MediaBean bean, RecAlbumBean albumBean,
			int type) {
		super(path, activity, bean, albumBean, type);
		this.owner = owner;
	}

	/**
	 * The login listener. Its owner is the finished step, whose owner is the selection thread that
	 * holds the editor.
	 */
	private final ShareLoginListener owner;

	@Override
	protected void onPostExecute(MediaBean result) {
		// A null result means the upload failed, and only a toast is shown.
		if (null != result) {
			Bitmap bitmap;
			// Uses the cached image named by cacheKey when an image URL is present; otherwise uses
			// the launcher icon.
			if (null != result.mImageItemBean
					&& !result.mImageItemBean.imgUrl.equals("")) {
				File file = new File(
						owner.owner.owner.activity.getCacheDir(),
						result.mImageItemBean.cacheKey);
				bitmap = BitmapTools.decodeFile(
						owner.owner.owner.activity, file);
			} else {
				bitmap = BitmapTools.decodeResource(
						owner.owner.owner.activity,
						R.drawable.ic_launcher);
			}

			// The popup gets the returned MediaBean and the chosen bitmap. It is placed using the
			// main view and the share_bg backdrop, whose own click listener does nothing.
			owner.owner.owner.activity.showSharePop(
					owner.owner.owner.activity, result, bitmap,
					owner.owner.owner.activity.findViewById(R.id.main),
					owner.owner.owner.activity.findViewById(R.id.share_bg));
		} else {// 上传失败
			// The toast uses the editor's context field rather than the activity, with a fixed
			// message text.
			Toast.makeText(owner.owner.owner.activity.context, "上传失败",
					Toast.LENGTH_SHORT).show();
		}
		// The superclass step runs after both outcomes.
		super.onPostExecute(result);
	}

}
