/*
 * Shows the lyrics of one ring while the activity's shared MediaPlayer plays it, and keeps a seek
 * bar, the lyric view and the player in step. The ring comes in through the fragment arguments.
 * Its lyric text is fetched over HTTP and parsed into rows, and that success starts a Handler loop
 * that copies the player's duration and position into the seek bar every 100 ms. Dragging the bar
 * or the lyrics seeks the player, and the loop is paused during a drag and across onStop/onStart.
 * When playback completes the lyrics and bar are reset and the fragment closes itself.
 */
package com.talmeria.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.d.TypedResponseHandler;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.lrcview.DefaultLrcParser;
import com.talmeria.lrcview.LrcRow;
import com.talmeria.lrcview.LrcView;
import com.talmeria.model.MediaBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;

public class LrcFragment extends AbstarctMainFragment {
	LrcView mLrcView;
	MediaPlayer mPlayer;
	ImageView mcloseView;
	SeekBar mPlayerSeekBar;
	private ImageButton mRingSet;
	private ImageButton mTalmeRia;
	private ImageButton mShare;
	private Toast mPlayerToast;
	private MediaBean mRingBean;
	private TextView mPlayerToastTv;
	public LrcClickListener mListener;

	/**
	 * Receives the three action buttons; a null listener makes those buttons do nothing.
	 */
	public interface LrcClickListener {
		void setRing();

		void cropRing();

		void shareRing();
	}

	/**
	 * The ring travels serialized in the arguments under "key" and is read back in onCreate, while
	 * the listener is set straight on the new instance rather than through the arguments.
	 */
	public static void launch(MainActivity activity, MediaBean ringBean,
			LrcClickListener listener) {
		LrcFragment fragment = new LrcFragment();
		fragment.mListener = listener;
		Bundle bundle = new Bundle();
		bundle.putSerializable("key", ringBean);
		fragment.setArguments(bundle);
		activity.addFragmentAddStack(fragment, R.id.main);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The player is the activity's shared instance, so installing the completion listener here
		// must be undone in onDestroy.
		mPlayer = this.getMainActivity().getCurrentPlay();
		mPlayer.setOnCompletionListener(onCompletionListener);
		mRingBean = (MediaBean) getArguments().getSerializable("key");
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup vGroup) {
		return this.inflater.inflate(R.layout.fg_lrc, vGroup, false);
	}

	@Override
	public void initData() {
		// Starts the lyric request; the seek bar polling only begins once it succeeds.
		showRingLyric(mLrcView);
	}

	@Override
	protected void initHeadView(View view) {
	}

	@Override
	public void initListener() {
		mRingSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.setRing();
				}
			}
		});
		mTalmeRia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.cropRing();
				}
			}
		});
		mShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.shareRing();
				}
			}
		});
		mcloseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().removeFragment();
			}
		});
		// The seek bar and the lyric view both lead to mPlayer.seekTo, and the bar's progress
		// changes in turn move the lyric view.
		mPlayerSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		mLrcView.setOnSeekToListener(onSeekToListener);
		mLrcView.setOnLrcClickListener(onLrcClickListener);
	}

	@Override
	public void initView(View view) {
		mLrcView = (LrcView) view.findViewById(R.id.lrcView);
		mcloseView = (ImageView) view.findViewById(R.id.imageView1);
		mRingSet = (ImageButton) view.findViewById(R.id.imageButton1);
		mTalmeRia = (ImageButton) view.findViewById(R.id.imageButton2);
		mShare = (ImageButton) view.findViewById(R.id.imageButton3);
		mPlayerSeekBar = (SeekBar) view.findViewById(R.id.include_player_seekbar);
	}

	/** Whether onStop stopped the polling loop, which onStart then starts again. */
	boolean pollingStopped;

	@Override
	public void onStart() {
		super.onStart();
		if (pollingStopped) {
			pollingStopped = false;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onStop() {
		// Records whether a poll was still queued, so a loop already stopped by completion is not
		// restarted by the next onStart.
		pollingStopped = handler.hasMessages(0);
		this.handler.removeMessages(0);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The shared player outlives this screen: its completion no longer comes here.
		mPlayer.setOnCompletionListener(null);
		super.onDestroy();
	}

	/**
	 * Turns milliseconds into zero-padded mm:ss, e.g. 75500 gives 75 s, so 1 minute 15 seconds,
	 * "01:15". Minutes are not capped, so 6000000 gives "100:00".
	 */
	final String formatTimeFromProgress(int progress) {
		String mFormatBuilder = "";
		int mFormatTotalSeconds = progress / 1000;
		int mFormatMinutes = mFormatTotalSeconds / 60;
		int mFormatSeconds = mFormatTotalSeconds % 60;
		if (mFormatMinutes < 10) {
			mFormatBuilder += "0";
		}
		mFormatBuilder += mFormatMinutes;
		mFormatBuilder += ":";
		if (mFormatSeconds < 10) {
			mFormatBuilder += "0";
		}
		mFormatBuilder += mFormatSeconds;
		return mFormatBuilder;
	}

	/**
	 * One toast and its text view are built on first use and reused, so fast seek bar changes
	 * update the shown text instead of queuing a new toast each time.
	 */
	final void showPlayerToast(String msg) {
		if (mPlayerToast == null) {
			mPlayerToast = new Toast(context);
			mPlayerToastTv = (TextView) LayoutInflater.from(context).inflate(
					R.layout.toast, null);
			mPlayerToast.setView(mPlayerToastTv);
			mPlayerToast.setDuration(Toast.LENGTH_SHORT);
		}
		mPlayerToastTv.setText(msg);
		mPlayerToast.show();
	}

	private void showRingLyric(final LrcView view) {
		getMainActivity().getClient().get(context, mRingBean.lyricUrl, new TypedResponseHandler<String>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawResponse, String response) {
				// A null activity means the fragment is no longer attached when the response
				// arrives, so the rows and the polling are skipped.
				if (getMainActivity() != null) {
					final List<LrcRow> rows = getLrcRows(response);
					view.setLrcRows(rows);
					// First message of the polling loop; each run schedules the next one.
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			protected String parseResponse(String rawResponse) throws Throwable {
				// Hands the raw body through unchanged as the typed response.
				return rawResponse;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawResponse, String errorResponse) {
			}
		});
	}

	/**
	 * Reads the body line by line and joins the lines with "\n" before parsing, so each line, the
	 * last one included, ends in a single "\n". On an IOException the result stays null.
	 */
	final List<LrcRow> getLrcRows(String response) {
		List<LrcRow> lrcRows = null;
		InputStream stream = new ByteArrayInputStream(response.getBytes());
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuffer sb = new StringBuffer();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			lrcRows = DefaultLrcParser.getIstance().getLrcRows(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lrcRows;
	}

	/**
	 * Message 0 is the only message used: each run resizes and moves the seek bar from the player
	 * and queues itself again after 100 ms, so removing message 0 stops the loop.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mPlayer != null) {
				mPlayerSeekBar.setMax(mPlayer.getDuration());
				mPlayerSeekBar.setProgress(mPlayer.getCurrentPosition());
				handler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	LrcView.OnLrcClickListener onLrcClickListener = new LrcView.OnLrcClickListener() {

		@Override
		public void onClick() {
			Toast.makeText(context, "歌词被点击啦", Toast.LENGTH_SHORT).show();
		}
	};

	LrcView.OnSeekToListener onSeekToListener = new LrcView.OnSeekToListener() {

		@Override
		public void onSeekTo(int progress) {
			// Moves the player when the lyric view reports a new position.
			mPlayer.seekTo(progress);
		}
	};

	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar == mPlayerSeekBar) {
				mPlayer.seekTo(seekBar.getProgress());
				// Polling resumes only after the seek, so the bar does not jump back to the old
				// position.
				handler.sendEmptyMessageDelayed(0, 100);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (seekBar == mPlayerSeekBar) {
				// Stops polling while the thumb is held, otherwise the 100 ms updates would pull
				// it back to the playing position.
				handler.removeMessages(0);
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (seekBar == mPlayerSeekBar) {
				// Also runs for the bar updates from the polling loop, which keeps the lyric view
				// following playback.
				mLrcView.seekTo(progress, true, fromUser);
				if (fromUser) {
					showPlayerToast(formatTimeFromProgress(progress));
				}
			}
		}
	};

	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			mLrcView.reset();
			handler.removeMessages(0);
			mPlayerSeekBar.setProgress(0);
			// Closes the screen through the close view's own click handler.
			mcloseView.performClick();
		}
	};
}
