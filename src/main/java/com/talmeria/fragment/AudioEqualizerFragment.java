/*
 * Attaches a waveform Visualizer and an Equalizer to the audio session of the activity's
 * MediaPlayer and builds the equalizer controls in code. onCreate takes the player from a
 * TalmeRiaActivity. onCreateView inflates the layout, sets up the visualizer, and then appends one
 * frequency label and one slider row per band. Capture starts at once and stops when playback
 * completes. onDestroyView detaches the completion listener and releases both effects.
 */
package com.talmeria.fragment;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvivio.R;
import com.talmeria.activity.TalmeRiaActivity;
import com.talmeria.ui.VisualizerView;

/**
 * Shows a waveform visualizer for the player's audio session and one
 * level slider per equalizer band.
 */
public class AudioEqualizerFragment extends Fragment {

	private static final float VISUALIZER_HEIGHT_DIP = 50f;

	VisualizerView mVisualizerView;
	private MediaPlayer mMediaPlayer;
	Visualizer mVisualizer;
	Equalizer mEqualizer;
	private LinearLayout mLayout;
	private TalmeRiaActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (TalmeRiaActivity) getActivity();
		// The host activity must be a TalmeRiaActivity and must already hold a player, because
		// both effects are bound to its session id.
		mMediaPlayer = activity.getmPlayer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mLayout = (LinearLayout) inflater.inflate(R.layout.equalizer_fragment,
				container, false);

		mVisualizerView = (VisualizerView) mLayout
				.findViewById(R.id.visualizerView1);

		// The visualizer must exist before setEnabled on the next lines; the equalizer views are
		// appended after the inflated content of mLayout.
		setupVisualizerFxAndUi();
		setupEqualizeFxAndUi();

		mVisualizer.setEnabled(true);
		// Capture stops when the track ends; nothing here turns it back on.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				mVisualizer.setEnabled(false);
			}
		});
		return mLayout;
	}

	private void setupEqualizeFxAndUi() {
		// Uses priority 0 on the player's session and enables the effect before the band controls
		// are built.
		mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
		mEqualizer.setEnabled(true);
		TextView eqTextView = new TextView(activity);
		eqTextView.setTextColor(Color.BLACK);
		eqTextView.setText("均衡器：");
		mLayout.addView(eqTextView);
		short bands = mEqualizer.getNumberOfBands();
		// Android reports band levels in millibels, so the labels divide by 100; for example,
		// -1500 is shown as "-15 dB".
		final short minEQLevel = mEqualizer.getBandLevelRange()[0];
		final short maxEQLevel = mEqualizer.getBandLevelRange()[1];
		for (short i = 0; i < bands; i++) {
			final short band = i;

			TextView freqTextView = new TextView(activity);
			freqTextView.setTextColor(Color.BLACK);
			freqTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			// The centre frequency is in milliHertz, so dividing by 1000 gives Hz.
			freqTextView.setText((mEqualizer.getCenterFreq(band) / 1000) + "HZ");
			mLayout.addView(freqTextView);

			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);

			TextView minDbTextView = new TextView(activity);
			minDbTextView.setTextColor(Color.BLACK);
			minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			minDbTextView.setText((minEQLevel / 100) + " dB");

			TextView maxDbTextView = new TextView(activity);
			maxDbTextView.setTextColor(Color.BLACK);
			maxDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			maxDbTextView.setText((maxEQLevel / 100) + " dB");

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the slider take the width left between the two dB labels.
			layoutParams.weight = 1;

			SeekBar bar = new SeekBar(activity);
			bar.setLayoutParams(layoutParams);
			// The slider runs from 0 to the width of the level range; for example, -1500..1500
			// gives a maximum of 3000.
			bar.setMax(maxEQLevel - minEQLevel);
			// progress is the offset of the band level from the minimum level
			bar.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);

			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// This reverses the offset: with minimum -1500, progress 1500 sets the band to
					// 0 mB.
					mEqualizer
							.setBandLevel(band, (short) (minEQLevel + progress));
				}
			});

			row.addView(minDbTextView);
			row.addView(bar);
			row.addView(maxDbTextView);

			mLayout.addView(row);

		}

	}

	private void setupVisualizerFxAndUi() {

		mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
		// Index 1 of getCaptureSizeRange is the largest capture size the device allows.
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		// Only waveform data is captured (waveform true, FFT false), at half the maximum capture
		// rate.
		mVisualizer
				.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
					public void onWaveFormDataCapture(Visualizer visualizer,
							byte[] bytes, int samplingRate) {
						mVisualizerView.updateVisualizer(bytes);
					}

					public void onFftDataCapture(Visualizer visualizer,
							byte[] bytes, int samplingRate) {
					}
				}, Visualizer.getMaxCaptureRate() / 2, true, false);
	}

	@Override
	public void onDestroyView() {
		// The listener is cleared first so the player cannot call into the visualizer after it is
		// released.
		mMediaPlayer.setOnCompletionListener(null);
		mVisualizer.release();
		mEqualizer.release();
		super.onDestroyView();
	}
}
