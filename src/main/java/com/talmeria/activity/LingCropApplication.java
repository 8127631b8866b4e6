package com.talmeria.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.synoro.libary.activity.AbstractApplication;
import com.synoro.libary.helper.PreferenceHelper;
import com.talmeria.model.UserBean;
import com.talmeria.util.SetRingUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds process-wide state: a static instance, a push agent enabled at startup, and one
 * MediaPlayer shared by every play, pause and stop call. It also keeps a cached set of
 * user-installed package names and the logged-in user. setUser mirrors the user into preferences
 * and into the client's token value. getInstance returns null until onCreate has run.
 */
public class LingCropApplication extends AbstractApplication {
	private UserBean userBean;
	private static LingCropApplication mApplication = null;
	public PushAgent mPushAgent;
	private Set<String> installApks = new HashSet<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();

        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	public static LingCropApplication getInstance() {
		return mApplication;
	}

	public Set<String> getInstallApks(){
		// Once the cache holds a name it is returned without rescanning, so packages installed
		// later are not added. If the scan found none, every call scans again.
		if(installApks.size() >= 1){
			return installApks;
		}

		PackageManager pm = getPackageManager();
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		List<PackageInfo> pakageinfos = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : pakageinfos) {
			// Only packages the user installed, not system apps
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				installApks.add(packageInfo.packageName);
			}

		}

		return installApks;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	private MediaPlayer mPlayer;
	public MediaPlayer getPlayer(){
		// Creates the player lazily with the music stream when it is null, so callers always
		// receive an instance.
		if(mPlayer==null){
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		return mPlayer;
	}

	public void stopPlayer(){
		try{
			// Stopping only happens while playing. Any error is printed, not thrown.
			if(mPlayer!=null && mPlayer.isPlaying()){
				mPlayer.stop();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void pausePlayer(){
		try{
			if(mPlayer!=null && mPlayer.isPlaying()){
				mPlayer.pause();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void unPausePlayer(){
		try{
			// Calls start without checking the state, so it resumes a paused track.
			if(mPlayer!=null){
				mPlayer.start();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public boolean play(File file){
		try {
            MediaPlayer mp= getPlayer();
            // Resetting first lets the shared player accept a new source whatever state the
            // previous track left it in.
            mp.reset();
			mp.setDataSource(file.getAbsolutePath());
			// prepare is synchronous and blocks the calling thread until the file is ready.
			mp.prepare();
			mp.start();
			return true;
		} catch (IOException e) {
            // The file cannot be played: drop it from the media store and disk
            try{
                SetRingUtil.deleteAudioId(getBaseContext(),file.getAbsolutePath());
                file.delete();
            }catch(Exception e1){
                e1.printStackTrace();
            }
		}catch(Exception e){
            e.printStackTrace();
        }
		return false;
	}

	public MediaPlayer getCurrenctPlayer(){
		return mPlayer;
	}

	/**
	 * Returns true as soon as asynchronous preparation starts, not when sound begins. Playback
	 * starts in onPrepared, before the caller's listener is notified.
	 */
	public boolean play(String url,final MediaPlayer.OnPreparedListener listener){
		try{
			MediaPlayer mp= getPlayer();
            mp.reset();
			mp.setDataSource(url);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);//音量
			mp.prepareAsync();
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					if(listener!=null)listener.onPrepared(mp);
				}
			});
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}


	public void onDestroy() {
		try{
		if(mPlayer!=null) mPlayer.release();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public UserBean getUser_2() {
		return this.userBean;
	}

	/**
	 * The logged-in user, as getUser_2; null when nobody is logged in.
	 */
	public UserBean getCurrentUser() {
		return this.userBean;
	}

	/**
	 * Passing null signs out: uid, token and type are stored as null. Otherwise the user's three
	 * values are saved.
	 */
	public void setUser(final UserBean user) {
		this.userBean = user;
		PreferenceHelper prefs =PreferenceHelper.getInstance();
		if (user == null) {
			PreferenceHelper.getInstance().put(this,"uid", null);
			PreferenceHelper.getInstance().put(this,"token", null);
			prefs.put(this,"type", null);
			// later requests go out signed out
			getClient().setValue("token", null);
		} else {
			prefs.put(this,"uid", user.uid);
			prefs.put(this,"token", user.token);
			prefs.put(this,"type", user.type);
			// The client carries the new token for the requests that follow.
			getClient().setValue("token", user.token);
			Log.i("login", "set  "+user.uid+"   "+user.type);
		}

	}


}
