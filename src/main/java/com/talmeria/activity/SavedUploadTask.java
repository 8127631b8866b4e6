/*
 * Upload task started by the activity after saving. On success it chooses a cover bitmap, using
 * the cached image when the result names one and the launcher icon otherwise. It then opens the
 * activity's share popup. On failure only a toast appears.
 */
package com.talmeria.activity;

import android.content.Context;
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
 * Upload result handler started from the activity itself; the failure toast uses the context
 * passed in.
 */
class SavedUploadTask extends UploadImageTask {

	/**
	 * Activity used for the cache directory, the anchor views and the popup. It is kept apart from
	 * the FragmentActivity given to the superclass.
	 */
	private final TalmeRiaActivity activity;
	/**
	 * Context used only for the failure toast.
	 */
	final Context context;

	SavedUploadTask(TalmeRiaActivity activity, String path,
			FragmentActivity fragmentActivity, MediaBean bean, RecAlbumBean albumBean,
			int type, Context context) {
		// The superclass receives the path, the FragmentActivity, the beans and the upload type.
		super(path, fragmentActivity, bean, albumBean, type);
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected void onPostExecute(MediaBean result) {
		// A null result means the upload failed, and only a toast is shown.
		if (null != result) {
			Bitmap bitmap;
			// Uses the cached image named by cacheKey when an image URL is present; otherwise uses
			// the launcher icon.
			if (null != result.mImageItemBean
					&& !result.mImageItemBean.imgUrl.equals("")) {
				File file = new File(activity.getCacheDir(),
						result.mImageItemBean.cacheKey);
				// Decodes the cover file named by cacheKey from the activity's cache directory.
				bitmap = BitmapTools.decodeFile(activity, file);
			} else {
				bitmap = BitmapTools.decodeResource(activity,
						R.drawable.ic_launcher);
			}

			// The popup is given the activity's main and share_bg views, so both must exist in the
			// current layout.
			activity.showSharePop(activity, result, bitmap,
					activity.findViewById(R.id.main),
					activity.findViewById(R.id.share_bg));
		} else {// 上传失败
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		}
		// The superclass step runs after both outcomes.
		super.onPostExecute(result);
	}

}
