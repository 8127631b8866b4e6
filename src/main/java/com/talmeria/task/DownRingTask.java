/*
 * Copies an already cached ringtone from the activity's saved directory into the ring directory,
 * then passes the copy to SetRingUtil.getUri. It returns false when the name or artist contains a
 * directory part, or when the cached file is missing or not both readable and writable.
 * onPostExecute shows a failure or success toast and passes only successful results on to the base
 * class.
 */
package com.talmeria.task;

import android.content.Context;
import android.widget.Toast;

import com.synoro.libary.g.BaseAsyncTask;
import com.synoro.libary.h.FileTools;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.MediaBean;
import com.talmeria.util.SetRingUtil;

import java.io.File;

/**
 * 下载铃声任务
 */
public class DownRingTask extends BaseAsyncTask<Void, Void, Boolean> {

	private MediaBean ring;
	private String ringpath;
	private AbstractActivity context;

	public DownRingTask(Context context,MediaBean media) {
		this.context = (AbstractActivity)context;
		this.ring = media;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (!isFileName(ring.name) || !isFileName(ring.artist)) {
			return false;
		}
		File ringFile = new File(getCachePath(ring));
		if(ringFile == null||!ringFile.exists()||!(ringFile.canWrite()&&ringFile.canRead()) ){
			return false;
		}
		// The saved copy always ends in .mp3 whatever the cached file's extension, and an existing
		// file at that path is reused without copying.
		ringpath = getSaveFile(ring);
		File file = new File(ringpath);
		if(!file.exists()){
			FileTools.copy(ringFile, file);
		}

		SetRingUtil.getUri(context, ringpath, ring.duration,null);
		return true;
	}

	private String getCachePath(MediaBean media) {
		String url = media.musicUrl;
		String type = ".mp3";
		// later matches take precedence: .amr over .wav over .mp3
		if(url.contains(".mp3") || url.contains(".MP3")){
			type = ".mp3";
		}
		if(url.contains(".wav") || url.contains(".WAV")){
			type = ".wav";
		}
		if(url.contains(".amr") || url.contains(".AMR")){
			type = ".amr";
		}
		return String.format("%s%s%s-%s%s", context.getSavedDir(), File.separator,
				media.name, media.artist, type);
	}

	private String getSaveFile(MediaBean media) {
		return String.format("%s%s%s-%s.mp3", StorageManager.getInstance().getRingsDir(),
				File.separator, media.name, media.artist);
	}

	/**
	 * True when the value has no directory part: "song" passes, but "a/song" fails because getName
	 * returns "song". Null passes and then shows up as the text "null" in the built paths.
	 */
	private static boolean isFileName(String value) {
		return value == null || new File(value).getName().equals(value);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A null result is treated the same as false.
		if(result==null||!result){
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

	}
}
