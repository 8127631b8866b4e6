/*
 * Hands out the app's fixed subfolders of a root folder on external storage. Each getter builds
 * the path afresh and creates any missing folders, so callers get null rather than an exception
 * when creation fails.
 */
package com.talmeria.manager;

import android.os.Environment;

import java.io.File;

/**
 * @ClassName: StorageManager
 * @Description: 存储目录管理 (the app's folders on external storage, made when first asked for)
 */
public class StorageManager {

	private static final String ROOT = "Talmeria";

	private static StorageManager instance;

	/**
	 * Lazy and synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}

	private StorageManager() {
	}

	public boolean hasSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Rings downloaded and set. */
	public File getRingsDir() {
		return dir("rings");
	}

	/** Rings downloaded to play or crop. */
	public File getTempRingsDir() {
		return dir("temp");
	}

	/** Rings made in the editor. */
	public File getCropDir() {
		return dir("crop");
	}

	/** Splash pictures. */
	public File getSplashDir() {
		return dir("splash");
	}

	/** The folder, made if missing; null when it can't be made (no external storage). */
	private File dir(String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), ROOT), name);
		// isDirectory() is checked first because mkdirs() returns false for a folder that already
		// exists.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}
}
