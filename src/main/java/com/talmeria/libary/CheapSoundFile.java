/*
 * Base for the format readers. create() checks that the file exists, picks a subclass by extension
 * (only .mp3 is matched), attaches the listener and runs ReadFile before returning. Subclasses set
 * mInputFile and fill their frame tables in ReadFile, calling reportProgress as they scan. They
 * answer the getters and WriteFile from those tables afterwards.
 */
package com.talmeria.libary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * A sound file read only as far as the editor needs it: where each frame lies in the file and how
 * loud it is, so that the waveform can be drawn and a span of frames written out again without
 * decoding. create() picks the reader from the file's extension.
 */
public abstract class CheapSoundFile {

	/**
	 * Told how far reading has got, as a fraction from 0 to 1. Returning false stops the reading.
	 */
	public interface ProgressListener {
		boolean reportProgress(double fractionComplete);
	}

	/**
	 * May be null; reportProgress then always answers keep going.
	 */
	protected ProgressListener mProgressListener;
	/**
	 * Set by the subclass's ReadFile; WriteFile reads the frames back from this file.
	 */
	protected File mInputFile;

	/**
	 * Reads the file at path with the reader for its extension. Returns null for an extension no
	 * reader handles; throws FileNotFoundException for a missing file and IOException for one that
	 * can't be read or holds no frames. The listener may be null.
	 */
	public static CheapSoundFile create(String path, ProgressListener listener)
			throws FileNotFoundException, IOException {
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}
		// Lower-cased with a fixed locale, so .MP3 matches and the case mapping doesn't depend on
		// the device language.
		String name = file.getName().toLowerCase(Locale.US);
		CheapSoundFile soundFile;
		if (name.endsWith(".mp3")) {
			soundFile = new CheapMP3();
		} else {
			return null;
		}
		// The listener is set before ReadFile so progress reaches it during the scan.
		soundFile.mProgressListener = listener;
		soundFile.ReadFile(file);
		return soundFile;
	}

	/**
	 * Reports progress to the listener, if any; false means the listener asked to stop.
	 */
	protected boolean reportProgress(double fractionComplete) {
		return mProgressListener == null
				|| mProgressListener.reportProgress(fractionComplete);
	}

	/**
	 * Called once by create(); it must fill the frame tables used by every getter and by
	 * WriteFile.
	 */
	protected abstract void ReadFile(File inputFile) throws IOException;

	/**
	 * Writes numFrames frames from startFrame on as a new file of the same format; frames past the
	 * end are left out.
	 */
	public abstract void WriteFile(File outputFile, int startFrame, int numFrames)
			throws IOException;

	public abstract int getNumFrames();

	/**
	 * One loudness figure per frame (0 for silence); only their relative sizes matter.
	 */
	public abstract int[] getFrameGains();

	public abstract int getSampleRate();

	public abstract int getSamplesPerFrame();

	/**
	 * Byte offset in the file where the frame starts, for playing a span straight from the file; a
	 * frame at or past the end gives the offset after the last frame, a negative frame -1.
	 */
	public abstract int getSeekableFrameOffset(int frame);
}
