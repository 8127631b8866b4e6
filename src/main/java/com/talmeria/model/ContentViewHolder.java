package com.talmeria.model;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.activity.MainActivity;
import com.talmeria.ui.ProgressWheel;
import com.talmeria.ui.RtDetailPlayImageButton;
import com.talmeria.ui.shapeimageview.CircularImageView;

public class ContentViewHolder {

	public TextView playNum;

	public CircularImageView musicIcon;

	public TextView title;

	public TextView artist;

	public TextView lyric;

	public ImageView praise;

	public TextView down;

	public TextView share;

	public FrameLayout playContral;

	public TextView crop;

	public RtDetailPlayImageButton playImageButton;

	public ProgressWheel progressBarTwo;

	public LinearLayout playLayout;
	
	public TextView ring;

	/**
	 * Gates the refresh; cleared by destoryProgress, while the runnable keeps reposting.
	 */
	boolean isPlayer = false;

	/**
	 * 销毁进度条
	 */
	public void destoryProgress() {
		// Stops the 300 ms refresh and resets the wheel. progressBarTwo must already be set.
		isPlayer = false;
		if (playHanlder != null)
			playHanlder.removeCallbacks(playRunnable);
		progressBarTwo.setProgress(0);
	}
	
	public void reset(){
		playContral.setVisibility(View.GONE);
		
	}

	/**
	 * progress runnable
	 * 
	 * @param main
	 */
	public void startProgress(MainActivity main, final MediaBean mediaBean) {
		// Only the first call builds the handler and runnable. Each call sets the bean and player
		// the runnable checks, and later calls repost that same runnable once.
		isPlayer = true;

		playBean = mediaBean;
		player = main.getCurrentPlay();
		if (playHanlder != null) {
			playHanlder.removeCallbacks(playRunnable);
			playHanlder.postDelayed(playRunnable, 300);
		} else {
			// Binds to the calling thread's Looper, so this must run on a thread that has one,
			// normally the main thread.
			playHanlder = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

				}
			};

			/**
			 * 每300毫秒刷新一次进度
			 */
			playRunnable = new Runnable() {
				@Override
				public void run() {
					try {

						/**
						 * 首先查看是否是本身的播放控制栏
						 */
						if (MediaBean.mplayingRing == playBean && player != null && isPlayer
								&& player.isPlaying()) {
							try {
								playContral.setVisibility(View.VISIBLE);
								progressBarTwo
										.setProgress(cacluetProgress(player

										.getDuration(), player.getCurrentPosition()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reposts itself whatever the state, so it runs until destoryProgress removes
					// it.
					playHanlder.postDelayed(this, 300);
				}
			};
			playHanlder.postDelayed(playRunnable, 300);
		}
	}

	Handler playHanlder;
	Runnable playRunnable;
	MediaBean playBean;
	MediaPlayer player;

	/**
	 * 计算进度条
	 * 
	 * @param current
	 * @return
	 */
	final int cacluetProgress(int length, int current) {
		// Maps the position onto 0 to 360. Length 180000 and current 90000 give
		// 90000 * 360 / 180000 = 180. A length of 0 divides by zero; the runnable's catch absorbs
		// that.
		return (int) (current * 360L / length);
	}
}
