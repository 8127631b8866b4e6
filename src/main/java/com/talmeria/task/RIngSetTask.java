/*
 * Copies a ring's source file into the ring directory as "<name>-<artist>.aac" on a worker thread.
 * On success it applies that copy as the ringtone, notification sound or alarm, as chosen by the
 * SET value given at construction. doInBackground only prepares the file; the setting itself
 * happens in onPostExecute through SetRingUtil, and any exception yields false, so nothing is set.
 */
package com.talmeria.task;

import android.app.Activity;

import com.synoro.libary.g.BaseAsyncTask;
import com.synoro.libary.h.FileTools;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.MediaBean;
import com.talmeria.util.Config;
import com.talmeria.util.SetRingUtil;

import java.io.File;

public class RIngSetTask extends BaseAsyncTask<Void, Void, Boolean> {

	private MediaBean ring;
	private SET set;
	private String ringpath;
	private Activity activity;

	/**
	 * Chooses which SetRingUtil setter onPostExecute calls.
	 */
	public enum SET{
		Ringtone,Notification,Alarm;
	}

	public RIngSetTask(MediaBean ring,Activity activity, SET set) {
		this.ring = ring;
		this.activity = activity;
		this.set = set;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = false;
		try {
			if (!isFileName(ring.name) || !isFileName(ring.artist)) {
				return false;
			}
			File ringFile = new File(ring.getSrcPath());

			File file = new File(String.format("%s%s%s-%s.aac",
					StorageManager.getInstance().getRingsDir(), File.separator,
					ring.name, ring.artist));
			// The target is created and filled only when it is missing, so an existing file with
			// the same name and artist is reused unchanged.
			if (!file.exists()) {
				file.createNewFile();
				FileTools.copy(ringFile, file);
			}
			// The absolute path is stored for onPostExecute, which runs later on the UI thread.
			ringpath = file.getAbsolutePath();
			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	private static boolean isFileName(String value) {
		return value == null || new File(value).getName().equals(value);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(result!=null&&result){
			// A null set would throw NullPointerException here; the default branch is never
			// reached for a non-null value.
			switch (set) {
			case Ringtone:
				com.umeng.a.f.b(activity, Config.UMEVENT.Set_Ringtone.name());
				SetRingUtil.setMyRingtone(activity, ringpath, ring.duration);
				break;
			case Notification:
				com.umeng.a.f.b(activity, Config.UMEVENT.Set_Notification.name());
				SetRingUtil.setMyNotification(activity, ringpath, ring.duration);
				break;
			case Alarm:
				com.umeng.a.f.b(activity, Config.UMEVENT.Set_Alarm.name());
				SetRingUtil.setMyAlarm(activity, ringpath, ring.duration);
				break;
			default:
				break;
			}
		}
		// The base class is called for every result, including false and null.
		super.onPostExecute(result);
	}
}
