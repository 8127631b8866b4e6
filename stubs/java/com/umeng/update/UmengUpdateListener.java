// Stand-in for the Umeng update SDK's listener of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * @param status 0 update available, 1 no update, 2 no wifi, 3 timeout
	 */
	void onUpdateReturned(int status, UpdateResponse response);
}
