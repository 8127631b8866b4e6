/*
 * Each timeRemaining() call reads the storage's free space afresh, along with the time elapsed
 * since mStartTime, and turns both into seconds at BYTES_PER_SECOND. It records which of the two
 * is smaller. reset() restarts the clock at the start of each recording.
 */
package com.talmeria.record;

import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

/**
 * Estimates how many seconds a recording started at the last reset() can still go on: the
 * smaller of what the free space of the external storage holds and what the file-size limit still
 * allows, at the recorder's data rate. currentLowerLimit() tells which of the two it was.
 */
public class RemainingTimeCalculator {

	public static final int FILE_SIZE_LIMIT = 1;
	public static final int DISK_SPACE_LIMIT = 2;

	/** A file on the FAT file system of a memory card can't grow past 4 GB. */
	static final long MAX_FILE_SIZE = 0xFFFFFFFFL;
	/** The MP3 recorder writes at most 128 kbit/s. */
	static final long BYTES_PER_SECOND = 128 * 1000 / 8;

	/**
	 * Set at construction as well, so timeRemaining() works even before the first reset().
	 */
	private long mStartTime = SystemClock.elapsedRealtime();
	private int mLowerLimit = DISK_SPACE_LIMIT;

	/**
	 * Starts the count for a new recording.
	 */
	public void reset() {
		mStartTime = SystemClock.elapsedRealtime();
		mLowerLimit = DISK_SPACE_LIMIT;
	}

	/**
	 * @return the seconds left, 0 or less when nothing more fits
	 */
	public long timeRemaining() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// what is written so far already took its part of the free space
		long diskSeconds = (long) fs.getAvailableBlocks() * fs.getBlockSize() / BYTES_PER_SECOND;
		// The file limit alone allows 4294967295 / 16000 = 268435 s, and the elapsed seconds are
		// taken off that.
		long fileSeconds = MAX_FILE_SIZE / BYTES_PER_SECOND - (SystemClock.elapsedRealtime() - mStartTime) / 1000;
		mLowerLimit = fileSeconds < diskSeconds ? FILE_SIZE_LIMIT : DISK_SPACE_LIMIT;
		return Math.min(fileSeconds, diskSeconds);
	}

	/**
	 * @return FILE_SIZE_LIMIT or DISK_SPACE_LIMIT, whichever bounded the last timeRemaining()
	 */
	public int currentLowerLimit() {
		return mLowerLimit;
	}
}
