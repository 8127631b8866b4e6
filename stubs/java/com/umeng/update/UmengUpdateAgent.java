// Stand-in for the Umeng update SDK. There is no update server: the newer version on offer is
// set on this machine with the system properties stub.umeng.version (a version code) and
// stub.umeng.versionName (optional); none set means no newer version. A check answers on the
// main thread: 2 without Wi-Fi (the check runs only on Wi-Fi), 0 with an UpdateResponse when the
// offered code is above the installed package's, else 1.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final int STATUS_UPDATE = 0;
	public static final int STATUS_NO_UPDATE = 1;
	public static final int STATUS_NO_WIFI = 2;

	private static UmengUpdateListener listener;

	/** Whether the SDK shows its own dialog; the stand-in shows none. */
	public static void c(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Shows a plain dialog naming the newer version. */
	public static void a(Context context, UpdateResponse response) {
		// The Umeng SDK's own update dialog offers to download the new version; this one has only
		// an OK button, which just dismisses it.
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage(response.version + " (" + response.versionCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** Starts an update check. */
	public static void c(Context context) {
		final UmengUpdateListener current = listener;
		if (current == null) {
			return;
		}
		int status = STATUS_NO_UPDATE;
		UpdateResponse response = null;
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		String offered = System.getProperty("stub.umeng.version", "0").trim();
		if (network == null || !network.isConnected() || network.getType() != ConnectivityManager.TYPE_WIFI) {
			status = STATUS_NO_WIFI;
		} else if (Integer.parseInt(offered) > installedVersion(context)) {
			status = STATUS_UPDATE;
			response = new UpdateResponse();
			response.versionCode = Integer.parseInt(offered);
			response.version = System.getProperty("stub.umeng.versionName", offered);
		}
		final int answer = status;
		final UpdateResponse answerResponse = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onUpdateReturned(answer, answerResponse);
			}
		});
	}

	private static int installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
