/*
 * Recording is driven through RecorderService's static state (isRecording, getStartTime,
 * getFilePath, getMaxAmplitude) and through its broadcasts, which the receiver turns into
 * onRecordingStarted, onRecordingStopped or an error toast. Two handler loops refresh the screen
 * every 100 ms: one while recording, and one while a MediaPlayer plays the finished file.
 * updateButtons derives every control's state fresh from the service, the player and mFile, so
 * each state change ends by calling it. onResume and onPause hand the free-space watch back and
 * forth between this screen and the service.
 */
package com.talmeria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivio.R;
import com.talmeria.manager.StorageManager;
import com.talmeria.model.LyricBean;
import com.talmeria.model.MediaBean;
import com.talmeria.record.RecorderService;
import com.talmeria.record.RemainingTimeCalculator;
import com.talmeria.record.WheelImageView;
import com.talmeria.ui.LrcCropView;
import com.talmeria.util.SetRingUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The recording screen, opened from the editor with the song ("media_bean") and its lyric rows
 * ("lrc"). Record runs the countdown of TimeDialogActivity, then RecorderService records to a new
 * MP3 file in the crop directory while the time, the input level, the turning wheel and the lyrics
 * follow; stop ends it. The recording can then be played, deleted, or opened in the editor to
 * crop. Recording goes on when the screen is left; then the service watches the space left, and
 * its notification brings the screen back.
 */
public class SoundRecorder extends Activity implements View.OnClickListener {

	/**
	 * Request code for TimeDialogActivity. onActivityResult starts recording only when this code
	 * comes back with RESULT_COUNTDOWN_DONE.
	 */
	static final int REQUEST_COUNTDOWN = 1;
	/**
	 * Request code for the RECORD_AUDIO runtime prompt, which is used on API 23 and above.
	 */
	static final int REQUEST_RECORD_AUDIO = 2;
	/** TimeDialogActivity finishes with this code when its countdown has run out */
	static final int RESULT_COUNTDOWN_DONE = 1;
	/** RecorderService's error code for a start refused during a call */
	static final int ERROR_IN_CALL = 3;
	/**
	 * Milliseconds between refreshes in both the recording loop and the playback loop, which gives
	 * about ten updates a second.
	 */
	private static final long UPDATE_INTERVAL = 100;
	/**
	 * Passed to mWheel.startAnimation each time a recording starts.
	 */
	private static final long WHEEL_TURN = 3000;

	MediaBean mediaBean;
	private WheelImageView mWheel;
	private LrcCropView mLrcView;
	private TextView mFileNameView;
	private TextView mTimeView;
	private ProgressBar mLevelBar;
	private SeekBar mPlaySeekBar;
	private View mRecordButton;
	private View mStopButton;
	private View mPlayButton;
	private View mPauseButton;
	private View mDeleteButton;
	private View mCropButton;

	/**
	 * Main-thread handler shared by both refresh loops and the delete dialog's flow; onDestroy
	 * drops everything still pending on it.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Reset at the start of each recording and queried on every tick of the recording loop.
	 */
	private final RemainingTimeCalculator mRemainingTime = new RemainingTimeCalculator();
	/** the finished recording; null before the first one, while recording and after deleting it */
	File mFile;
	/**
	 * Player for mFile. play creates it on first use and keeps it across pause and resume. It is
	 * released when a new recording starts, on delete and on destroy.
	 */
	MediaPlayer mPlayer;
	/** the message for a recording this screen stopped because no time was left, or 0 */
	private int mStopReason;

	/**
	 * Receives RecorderService's broadcasts. An error extra takes priority over the state flag:
	 * ERROR_IN_CALL gets its own message and any other code gets the storage message. A true state
	 * flag means recording started; a false or missing flag means it stopped.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra(RecorderService.RECORDER_SERVICE_BROADCAST_ERROR)) {
				int error = intent.getIntExtra(RecorderService.RECORDER_SERVICE_BROADCAST_ERROR, 0);
				Toast.makeText(SoundRecorder.this, error == ERROR_IN_CALL ? R.string.record_in_call_error
						: R.string.error_sdcard_access, Toast.LENGTH_LONG).show();
				updateButtons();
			} else if (intent.getBooleanExtra(RecorderService.RECORDER_SERVICE_BROADCAST_STATE, false)) {
				onRecordingStarted();
			} else {
				onRecordingStopped();
			}
		}
	};

	/**
	 * Recording loop: shows the time since the service's start time, the input level and the
	 * matching lyric line, then re-posts itself. It ends by itself once the service no longer
	 * records.
	 */
	private final Runnable mUpdateRecording = new Runnable() {
		@Override
		public void run() {
			if (!RecorderService.isRecording()) {
				return;
			}
			long elapsed = System.currentTimeMillis() - RecorderService.getStartTime();
			showTime(elapsed);
			mLevelBar.setProgress(RecorderService.getMaxAmplitude());
			mLrcView.seekLrcToTime(elapsed);
			// When no time is left, the reason is stored before the service is asked to stop. The
			// stop broadcast then shows it in onRecordingStopped. If the file-size limit is the
			// lower one, the length message is used; any other limit gives the full-storage
			// message.
			if (mRemainingTime.timeRemaining() <= 0) {
				mStopReason = mRemainingTime.currentLowerLimit() == RemainingTimeCalculator.FILE_SIZE_LIMIT
						? R.string.max_length_reached : R.string.storage_is_full;
				RecorderService.stopRecording(SoundRecorder.this);
				return;
			}
			mHandler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	/**
	 * Playback loop. It ends as soon as the player is gone or not playing, so pause and
	 * releasePlayer only have to remove a pending run.
	 */
	private final Runnable mUpdatePlaying = new Runnable() {
		@Override
		public void run() {
			if (mPlayer != null && mPlayer.isPlaying()) {
				int position = mPlayer.getCurrentPosition();
				mPlaySeekBar.setProgress(position);
				showTime(position);
				mLrcView.seekLrcToTime(position);
				mHandler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_main);
		mWheel = (WheelImageView) findViewById(R.id.wheel_image);
		mLrcView = (LrcCropView) findViewById(R.id.record_lrc);
		mFileNameView = (TextView) findViewById(R.id.file_name);
		mTimeView = (TextView) findViewById(R.id.time_calculator);
		mLevelBar = (ProgressBar) findViewById(R.id.record_level);
		mPlaySeekBar = (SeekBar) findViewById(R.id.play_seek_bar);
		mRecordButton = findViewById(R.id.recordButton);
		mStopButton = findViewById(R.id.stopButton);
		mPlayButton = findViewById(R.id.playButton);
		mPauseButton = findViewById(R.id.pauseButton);
		mDeleteButton = findViewById(R.id.deleteButton);
		mCropButton = findViewById(R.id.cropButton);
		// All six buttons share this activity as their listener, and onClick dispatches on the
		// view id.
		for (View button : new View[]{mRecordButton, mStopButton, mPlayButton, mPauseButton, mDeleteButton, mCropButton}) {
			button.setOnClickListener(this);
		}
		mPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Seeks only when the thumb is released, not while dragging. The time and the lyric
			// line then jump to the new position.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mPlayer != null) {
					mPlayer.seekTo(seekBar.getProgress());
					showTime(seekBar.getProgress());
					mLrcView.seekLrcToTime(seekBar.getProgress());
				}
			}
		});

		// The song bean may be absent; mediaBean then stays null, and crop builds a fresh
		// MediaBean instead.
		mediaBean = (MediaBean) getIntent().getSerializableExtra("media_bean");
		mLrcView.setLrc((List<LyricBean>) getIntent().getSerializableExtra("lrc"));
		showTime(0);

		IntentFilter filter = new IntentFilter(RecorderService.RECORDER_SERVICE_BROADCAST_NAME);
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// opened again (from the notification) while a recording runs
		if (RecorderService.isRecording()) {
			onRecordingStarted();
		}
		// Called last, so the controls reflect a recording already running and the absence of a
		// file.
		updateButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back in view while recording: the service stops its own space watch and this screen's
		// loop takes over. The loop is removed before it is posted, so it never runs twice.
		if (RecorderService.isRecording()) {
			setRemainingTimeMonitor(false);
			mHandler.removeCallbacks(mUpdateRecording);
			mHandler.post(mUpdateRecording);
		}
	}

	@Override
	protected void onPause() {
		// out of sight, the service watches the space left instead of this screen
		mHandler.removeCallbacks(mUpdateRecording);
		if (RecorderService.isRecording()) {
			setRemainingTimeMonitor(true);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending refreshes and the player go with the screen, but any recording in the service
		// keeps running.
		unregisterReceiver(mReceiver);
		mHandler.removeCallbacksAndMessages(null);
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordButton:
			// On API 23 and above the microphone permission is asked for first;
			// onRequestPermissionsResult then starts the countdown if it was granted.
			if (Build.VERSION.SDK_INT >= 23
					&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
			} else {
				startCountdown();
			}
			break;
		case R.id.stopButton:
			// This only asks the service to stop; the display changes when its stop broadcast
			// arrives.
			RecorderService.stopRecording(this);
			break;
		case R.id.playButton:
			play();
			break;
		case R.id.pauseButton:
			pause();
			break;
		case R.id.deleteButton:
			confirmDelete();
			break;
		case R.id.cropButton:
			crop();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_RECORD_AUDIO) {
			// An empty grantResults, as when the prompt is interrupted, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCountdown();
			} else {
				Toast.makeText(this, R.string.record_permission_denied, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Playback is stopped first, then the countdown opens. Recording itself starts only in
	 * onActivityResult.
	 */
	final void startCountdown() {
		pause();
		startActivityForResult(new Intent(this, TimeDialogActivity.class), REQUEST_COUNTDOWN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the countdown, records nothing.
		if (requestCode == REQUEST_COUNTDOWN && resultCode == RESULT_COUNTDOWN_DONE) {
			startRecording();
		}
	}

	/**
	 * Asks RecorderService to record to a new file; its broadcast then starts the display.
	 */
	final void startRecording() {
		// The checks run in order: card present, space left, crop folder available. Each failure
		// shows a toast and starts nothing.
		if (!StorageManager.getInstance().hasSD()) {
			Toast.makeText(this, R.string.insert_sd_card, Toast.LENGTH_SHORT).show();
			return;
		}
		// reset is called before the first timeRemaining query of this recording; a result of zero
		// or less refuses to start.
		mRemainingTime.reset();
		if (mRemainingTime.timeRemaining() <= 0) {
			Toast.makeText(this, R.string.storage_is_full, Toast.LENGTH_SHORT).show();
			return;
		}
		// the card's folder for the app can't be made: nothing could be written there
		File dir = StorageManager.getInstance().getCropDir();
		if (dir == null) {
			Toast.makeText(this, R.string.error_sdcard_access, Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is the default record name, an underscore and the current local time as
		// yyyyMMdd_HHmmss. Locale.US keeps those digits in ASCII whatever the device language is.
		String name = getString(R.string.default_record_name) + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(dir, name + ".mp3");
		// Nothing on screen changes here; the service's start broadcast calls onRecordingStarted.
		RecorderService.startRecording(this, file.getAbsolutePath());
	}

	/**
	 * Runs on the start broadcast, and from onCreate when the screen reopens during a recording.
	 * The previous take's player is released and mFile is cleared, so Play, Delete and Crop stay
	 * disabled until the stop. The name shown comes from the service's path, not from the name
	 * built in startRecording.
	 */
	final void onRecordingStarted() {
		releasePlayer();
		mFile = null;
		mFileNameView.setText(new File(RecorderService.getFilePath()).getName());
		mPlaySeekBar.setProgress(0);
		mLrcView.seekLrc(0);
		mWheel.startAnimation(WHEEL_TURN, true);
		mHandler.removeCallbacks(mUpdateRecording);
		mHandler.post(mUpdateRecording);
		updateButtons();
	}

	/**
	 * Runs on the stop broadcast. mFile is set only when the service's path exists on disk;
	 * otherwise it stays null, because the start cleared it.
	 */
	final void onRecordingStopped() {
		mHandler.removeCallbacks(mUpdateRecording);
		mWheel.stopAnimation();
		mLevelBar.setProgress(0);
		String path = RecorderService.getFilePath();
		if (path != null && new File(path).exists()) {
			mFile = new File(path);
		}
		// mStopReason is non-zero only when the recording loop stopped for lack of time. It is
		// shown once and then reset to 0.
		if (mStopReason != 0) {
			Toast.makeText(this, mStopReason, Toast.LENGTH_LONG).show();
			mStopReason = 0;
		}
		updateButtons();
	}

	/**
	 * The player is built and prepared only on first use, so a later call after pause resumes
	 * where playback stopped. The seek bar's maximum becomes the duration in milliseconds.
	 */
	final void play() {
		if (mFile == null) {
			return;
		}
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(mFile.getAbsolutePath());
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mHandler.removeCallbacks(mUpdatePlaying);
						mPlaySeekBar.setProgress(0);
						updateButtons();
					}
				});
				mPlayer.prepare();
				mPlaySeekBar.setMax(mPlayer.getDuration());
			}
			mPlayer.start();
		} catch (IOException e) {
			// A failed source or prepare drops the half-built player, so the next play builds a
			// new one.
			e.printStackTrace();
			releasePlayer();
			Toast.makeText(this, R.string.record_play_error, Toast.LENGTH_SHORT).show();
		}
		// This runs even after a failure; the loop then ends on its first run because the player
		// is null.
		mHandler.removeCallbacks(mUpdatePlaying);
		mHandler.post(mUpdatePlaying);
		updateButtons();
	}

	/**
	 * Works with no player or with one already paused. It always removes the playback loop and
	 * refreshes the controls.
	 */
	final void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		mHandler.removeCallbacks(mUpdatePlaying);
		updateButtons();
	}

	/**
	 * delete runs only after OK; Cancel just closes the dialog.
	 */
	final void confirmDelete() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.alert_message_delete_record)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	final void delete() {
		if (mFile == null) {
			return;
		}
		releasePlayer();
		// The player is released before the path is handed to SetRingUtil.deleteRing. Then the
		// file reference, the name and the time are all cleared.
		SetRingUtil.deleteRing(this, mFile.getAbsolutePath());
		mFile = null;
		mFileNameView.setText("");
		mPlaySeekBar.setProgress(0);
		showTime(0);
		updateButtons();
	}

	/**
	 * Opens the recording in the editor, as the song it was sung to when there is one.
	 */
	final void crop() {
		if (mFile == null) {
			return;
		}
		pause();
		// With a song bean, that same object gets the recording as its source path, so the editor
		// opens the recording under the song's name.
		MediaBean bean = mediaBean != null ? mediaBean : new MediaBean();
		bean.setSrcPath(mFile.getAbsolutePath());
		if (bean.name == null) {
			// Only a trailing .mp3 is removed, so take.mp3 becomes take and take.mp3.wav stays as
			// it is.
			bean.name = mFile.getName().replaceFirst("\\.mp3$", "");
		}
		try {
			// The recorder stays open beneath the editor.
			TalmeRiaActivity.lancher(this, bean, null);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
		}
	}

	final void releasePlayer() {
		mHandler.removeCallbacks(mUpdatePlaying);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	final void setRemainingTimeMonitor(boolean enable) {
		// true hands the space watch to the service while this screen is hidden; false takes it
		// back.
		Intent intent = new Intent(this, RecorderService.class);
		intent.putExtra(RecorderService.ACTION_NAME, enable ? RecorderService.ACTION_ENABLE_MONITOR_REMAIN_TIME
				: RecorderService.ACTION_DISABLE_MONITOR_REMAIN_TIME);
		startService(intent);
	}

	final void showTime(long millis) {
		// Whole minutes and leftover seconds go into the timer_format resource. For example,
		// 125400 ms gives 2 and 5.
		long seconds = millis / 1000;
		mTimeView.setText(String.format(getString(R.string.timer_format), seconds / 60, seconds % 60));
	}

	/**
	 * Recording and playing are read fresh on each call, so callers change state first and call
	 * this last. Play and Pause swap visibility rather than enabled state.
	 */
	final void updateButtons() {
		boolean recording = RecorderService.isRecording();
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		boolean hasFile = mFile != null;
		mRecordButton.setEnabled(!recording);
		mStopButton.setEnabled(recording);
		mPlayButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		mPauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		mPlayButton.setEnabled(hasFile);
		mDeleteButton.setEnabled(hasFile);
		mCropButton.setEnabled(hasFile);
		mPlaySeekBar.setEnabled(hasFile);
	}
}
