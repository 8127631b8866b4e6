// Stand-in for the MP3 recorder library (a device): records the microphone through Android's
// AudioRecord (44.1 kHz, 16-bit mono) and encodes it with jump3r's LAME port into the MP3 file it
// is given, on a worker thread, until stopped.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class b {
	private static final String TAG = "Mp3Recorder";
	private static final int SAMPLE_RATE = 44100;
	private static final int BIT_RATE = 128;

	private final File file;
	private AudioRecord record;
	private Thread worker;
	private volatile boolean recording;
	/** Highest sample level since the last read of it by b(). */
	private volatile int maxLevel;

	public b(File file) {
		this.file = file;
	}

	/** Starts recording into the file; fails when the microphone or the file can't be opened. */
	public synchronized void a() throws IOException {
		if (recording) {
			return;
		}
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minBuffer <= 0) {
			throw new IOException("no microphone");
		}
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			throw new IOException("the microphone can't be opened");
		}
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			audioRecord.release();
			throw new IOException("the microphone can't be started", e);
		}
		// the platform leaves the recorder stopped when another user (a call) holds the microphone
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.release();
			throw new IOException("the microphone is in use");
		}
		final OutputStream out;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
		} catch (IOException e) {
			audioRecord.stop();
			audioRecord.release();
			throw e;
		}
		record = audioRecord;
		recording = true;
		final int frameSamples = minBuffer / 2;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				encode(audioRecord, out, frameSamples);
			}
		}, TAG);
		worker.start();
	}

	private void encode(AudioRecord audioRecord, OutputStream out, int frameSamples) {
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		// one MP3 frame (26 ms) a read, so the level follows the voice closely
		int samples = Math.min(Math.min(frameSamples, 1152), encoder.getPCMBufferSize() / 2);
		short[] pcm = new short[samples];
		byte[] bytes = new byte[samples * 2];
		byte[] mp3 = new byte[samples * 5 / 4 + 7200];
		try {
			while (recording) {
				int read = audioRecord.read(pcm, 0, samples);
				if (read < 0) {
					Log.e(TAG, "read error " + read);
					break;
				}
				int max = maxLevel;
				for (int i = 0; i < read; i++) {
					int level = Math.abs((int) pcm[i]);
					if (level > max) {
						max = level;
					}
					bytes[2 * i] = (byte) pcm[i];
					bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
				}
				maxLevel = Math.min(max, Short.MAX_VALUE);
				if (read > 0) {
					out.write(mp3, 0, encoder.encodeBuffer(bytes, 0, read * 2, mp3));
				}
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			Log.e(TAG, "can't write " + file, e);
		} finally {
			encoder.close();
			try {
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "can't close " + file, e);
			}
		}
	}

	/** The highest level (0 to 32767) since the last call, like MediaRecorder.getMaxAmplitude(). */
	public int b() {
		int level = maxLevel;
		maxLevel = 0;
		return level;
	}

	/** Stops recording and finishes the file; does nothing when not recording. */
	public synchronized void d() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			record.stop();
		} catch (IllegalStateException e) {
			Log.e(TAG, "stop", e);
		}
		record.release();
		record = null;
		worker = null;
	}
}
