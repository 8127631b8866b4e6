/*
 * Follows the same flow as DownRingTask, but both the cached source and the saved copy are .aac
 * files. The source comes from StorageManager's temporary ring directory instead of an activity,
 * so any Context can be passed.
 */
package com.talmeria.task;

import android.content.Context;
import android.widget.Toast;

import com.synoro.libary.g.BaseAsyncTask;
import com.synoro.libary.h.FileTools;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.MediaBean;
import com.talmeria.util.SetRingUtil;

import java.io.File;

/**
 * 下载铃声任务
 */
public class DownRingTaskNew extends BaseAsyncTask<Void, Void, Boolean> {

	private MediaBean ring;
	private String ringpath;
	private Context context;

	public DownRingTaskNew(Context context,MediaBean media) {
		this.context = context;
		this.ring = media;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Names containing a separator are rejected so the built paths stay inside the two
		// directories; "../x" fails because getName gives "x".
		if (!isFileName(ring.name) || !isFileName(ring.artist)) {
			return false;
		}
		File ringFile = new File(getCachePath(ring));
		if(ringFile == null||!ringFile.exists()||!(ringFile.canWrite()&&ringFile.canRead()) ){
			return false;
		}
		ringpath = getSaveFile(ring);
		File file = new File(ringpath);
		// The copy is skipped when the target already exists, so an older file with the same name
		// and artist is kept.
		if(!file.exists()){
			FileTools.copy(ringFile, file);
		}

		SetRingUtil.getUri(context, ringpath, ring.duration,null);
		return true;
	}

	private String getCachePath(MediaBean media) {
		// The cache and save paths differ only in directory: "<temp>/Song-Artist.aac" is copied to
		// "<rings>/Song-Artist.aac".
		return String.format("%s%s%s-%s.aac", StorageManager.getInstance().getTempRingsDir(), File.separator,
				media.name, media.artist);
	}

	private String getSaveFile(MediaBean media) {
		return String.format("%s%s%s-%s.aac", StorageManager.getInstance().getRingsDir(),
				File.separator, media.name, media.artist);
	}

	private static boolean isFileName(String value) {
		return value == null || new File(value).getName().equals(value);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Null counts as failure, and the base class only sees successful results.
		if(result==null||!result){
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

	}
}
