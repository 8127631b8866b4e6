/*
 * Completion step of an upload task. It picks a cover bitmap and opens the activity's share popup,
 * anchored to the views main and share_bg.
 */
package com.talmeria.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.synoro.libary.h.BitmapTools;
import com.telvivio.R;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.task.UploadImageTask;

import java.io.File;

/**
 * Uploads a ring cropped by lyrics and then opens the share popup on the activity, with the
 * uploaded ring's cached cover or else the launcher icon. A failed upload only shows a toast.
 */
public class RingShareAsynTask extends UploadImageTask {

	private final AbstractActivity activity;
	/**
	 * Context used only for the failure toast.
	 */
	private final Context context;

	public RingShareAsynTask(String path, AbstractActivity activity, MediaBean bean,
			RecAlbumBean albumBean, int type, Context context) {
		super(path, activity, bean, albumBean, type);
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected void onPostExecute(MediaBean result) {
		// A null result means the upload did not produce a media bean.
		if (null != result) {
			Bitmap bitmap;
			// An image bean with a non-empty URL means a cover was cached under its cacheKey in
			// the activity's cache directory.
			if (null != result.mImageItemBean
					&& !result.mImageItemBean.imgUrl.equals("")) {
				File file = new File(activity.getCacheDir(),
						result.mImageItemBean.cacheKey);
				bitmap = BitmapTools.decodeFile(activity, file);
			} else {
				bitmap = BitmapTools.decodeResource(activity, R.drawable.ic_launcher);
			}
			// The popup is given the activity's main and share_bg views, so both must exist in the
			// current layout.
			activity.showSharePop(activity, result, bitmap,
					activity.findViewById(R.id.main),
					activity.findViewById(R.id.share_bg));
		} else {
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		}
		// The superclass step runs after both outcomes.
		super.onPostExecute(result);
	}
}
