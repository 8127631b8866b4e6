/*
 * Remembers the seek answer in SharedPreferences together with the SDK_INT it was made for, so it
 * is worked out again only after the platform version changes.
 */
package com.talmeria.crop;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Whether the platform's MediaPlayer seeks to an exact millisecond in an MP3. Players from Android
 * 8.0 (API 26) on can seek to the closest frame rather than to a sync point; older ones are taken
 * as inaccurate, so the editor plays a span cut straight from the file instead. The answer is kept
 * in the given preferences for the platform version it was worked out on.
 */
public class SeekTest {

	static final String PREF_SEEK_TEST_RESULT = "seek_test_result";
	static final String PREF_SEEK_TEST_SDK = "seek_test_sdk";

	public static boolean CanSeekAccurately(SharedPreferences prefs) {
		// The default 0 never equals a real SDK level, so the first call always falls through and
		// stores an answer.
		if (prefs.getInt(PREF_SEEK_TEST_SDK, 0) == Build.VERSION.SDK_INT) {
			return prefs.getBoolean(PREF_SEEK_TEST_RESULT, false);
		}
		boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
		// commit() writes synchronously before returning; its success result is ignored.
		prefs.edit().putInt(PREF_SEEK_TEST_SDK, Build.VERSION.SDK_INT)
				.putBoolean(PREF_SEEK_TEST_RESULT, result).commit();
		return result;
	}
}
