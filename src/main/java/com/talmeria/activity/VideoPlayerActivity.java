/*
 * Plays the video at the URL passed in the "url" extra in a full-screen window with no title and
 * standard playback controls, and finishes when playback completes. Callers start it through
 * lanch, and onCreate reads the extra, builds the VideoView and starts playback. The playback
 * position is saved under "time" and sought back to when the activity state is restored.
 */
package com.talmeria.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telvivio.R;
import com.talmeria.util.Config;
import com.umeng.a.f;

import java.io.File;

public class VideoPlayerActivity extends AbstractActivity {
	private String url = null;
	private VideoView videoView;

	/**
	 * Puts the URL under the "url" extra, which onCreate reads back.
	 */
	public static void lanch(Context context, String url) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initHeadView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags and the no-title feature are requested before any content is set,
		// because requestWindowFeature must come before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		// A missing or empty URL closes the activity at once, before any layout or player is
		// created.
		if (url == null || url.equals("")) {
			finish();
			return;
		}
		this.setContentView(R.layout.activity_videoplay);
		videoView = (VideoView) this.findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
		mediaController.show();
		mediaController.setAnchorView(videoView);
		Uri uri = Uri.parse(url);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(uri);
		videoView.start();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			
				finish();
			}
		});
		//自定义统计事件点击视频播放
		f.b(this, Config.UMEVENT.video_play.name());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Seeks to the millisecond position that onSaveInstanceState stored under "time".
		int position = savedInstanceState.getInt("time");
		videoView.seekTo(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("time", videoView.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}



	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {

	}

	@Override
	public int fragmentRoot() {
		return 0;
	}

	@Override
	public File getCacheDir() {
		return null;
	}

	@Override
	public String getPageName() {
		return null;
	}

}
