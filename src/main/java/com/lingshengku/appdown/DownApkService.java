/*
 * Each start request with a URL is claimed in mDownloading and then handed to its own thread,
 * which runs download and afterwards posts stopWhenIdle back to the main thread. download streams
 * the body into a ".part" file, renames it to ".apk", and updates one notification whose id comes
 * from the URL's hash. openIntent then chooses between launching the app and handing the file to
 * the installer. A failed download gets a notification whose tap sends the same extras back
 * through onStartCommand.
 */
package com.lingshengku.appdown;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telvivio.R;
import com.talmeria.activity.LingCropApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the app package that an ad or a banner offers (extras Key_App_Name and Key_Down_Url)
 * on a worker thread, with its progress in a notification, then hands it to the installer, or
 * opens the app when it is installed already. A failed download leaves a notification that starts
 * it again. The service stops when no download is left.
 */
public class DownApkService extends Service {

	/**
	 * Read by onStartCommand, and put back on the retry intent so that a retry carries the same
	 * name and URL.
	 */
	public static final String KEY_APP_NAME = "Key_App_Name";
	public static final String KEY_DOWN_URL = "Key_Down_Url";

	/**
	 * Created in onCreate on API 26 and up; buildNotification uses it there.
	 */
	private static final String CHANNEL_ID = "down_apk";
	private static final String APK_MIME = "application/vnd.android.package-archive";

	/** the URLs being downloaded */
	private final Set<String> mDownloading = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Built when the service is constructed, which happens on the main thread, so posts from the
	 * download threads run on the main thread.
	 */
	private final Handler mHandler = new Handler();
	private NotificationManager mNotificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From Android O a notification needs an existing channel, so the channel is made before
		// any download can notify.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent or no URL there is nothing to download; the service stops only if no
		// other download is running.
		final String url = intent == null ? null : intent.getStringExtra(KEY_DOWN_URL);
		if (TextUtils.isEmpty(url)) {
			stopWhenIdle();
			return START_NOT_STICKY;
		}
		String appName = intent.getStringExtra(KEY_APP_NAME);
		final String name = TextUtils.isEmpty(appName) ? getString(R.string.app_name) : appName;
		// add returns false when the URL is already in the set, so a second start for the same URL
		// only shows a toast and starts no second thread.
		if (!mDownloading.add(url)) {
			Toast.makeText(this, name + getString(R.string.down_running), Toast.LENGTH_SHORT).show();
			return START_NOT_STICKY;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					download(name, url);
				} finally {
					mDownloading.remove(url);
					// stopWhenIdle is posted to the main thread, after the URL has left the set,
					// so the last download to end stops the service.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							stopWhenIdle();
						}
					});
				}
			}
		}.start();
		return START_NOT_STICKY;
	}

	final void stopWhenIdle() {
		if (mDownloading.isEmpty()) {
			stopSelf();
		}
	}

	final void download(String name, String url) {
		// One number keys the notification, the PendingIntent request code and the file name, so a
		// retry of a URL reuses its notification and file.
		int id = url.hashCode();
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The cast to long comes before abs, so Integer.MIN_VALUE becomes 2147483648 rather than
		// staying negative; a hash of -5 gives "5.apk".
		File apk = new File(dir, Math.abs((long) id) + ".apk");
		// Bytes go to the ".part" file first, so a partly written package never sits under the
		// ".apk" name.
		File part = new File(dir, apk.getName() + ".part");
		mNotificationManager.notify(id, buildNotification(name, 0, "0%", null, true));
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// A status other than 200 is thrown into the catch below, which leads to the retry
			// notification.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// getContentLength gives -1 when the length is unknown, and the bar then stays at 0%.
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int shown = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// done times 100 is computed in long, so large files do not overflow. With
					// total 200000 and done 8192, the result is 4.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// The notification is only sent again when the whole percent changes, which
					// limits it to about 100 updates.
					if (percent != shown) {
						shown = percent;
						mNotificationManager.notify(id, buildNotification(name, percent, percent + "%", null, true));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(apk)) {
				throw new IOException("cannot rename " + part);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Drops the partial file, so the next attempt starts from empty.
			part.delete();
			Intent retry = new Intent(this, DownApkService.class);
			retry.putExtra(KEY_APP_NAME, name);
			retry.putExtra(KEY_DOWN_URL, url);
			// The same request code with FLAG_UPDATE_CURRENT replaces the extras of any earlier
			// PendingIntent for this URL.
			PendingIntent pi = PendingIntent.getService(this, id, retry,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mNotificationManager.notify(id, buildNotification(name, 0, getString(R.string.downing_retry), pi, false));
			toast(name + getString(R.string.down_fail));
			// Skips the success steps; the finally block still disconnects.
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// The success notification's tap and the immediate start use the same intent.
		Intent open = openIntent(apk);
		PendingIntent pi = PendingIntent.getActivity(this, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mNotificationManager.notify(id, buildNotification(name, 100, getString(R.string.down_sucess), pi, false));
		startActivity(open);
	}

	/**
	 * The installer for the package, or the app itself when a package of that name is installed.
	 */
	final Intent openIntent(File apk) {
		// The package name is read from the file itself. It is null when the file cannot be
		// parsed, and the installer is chosen then.
		PackageInfo info = getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		// Only a package that the application's getInstallApks contains, and that has a launch
		// intent, is opened instead of installed.
		if (info != null && ((LingCropApplication) getApplication()).getInstallApks().contains(info.packageName)) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(info.packageName);
			if (launch != null) {
				// Starting an activity from a service needs a new task.
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return launch;
			}
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk)
				: Uri.fromFile(apk);
		install.setDataAndType(uri, APK_MIME);
		// The read grant lets the installer open the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return install;
	}

	/**
	 * While ongoing is true, the notification shows the download icon, cannot be swiped away and
	 * does not cancel itself. At the end it shows the done icon and is dismissed on tap.
	 */
	private Notification buildNotification(String name, int percent, String text, PendingIntent pi, boolean ongoing) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.down_notification_item);
		views.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
		views.setTextViewText(R.id.notificationTitle, name);
		views.setTextViewText(R.id.notificationPercent, text);
		// The maximum of 100 matches the 0 to 100 percent passed in.
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
				.setContent(views)
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		if (pi != null) {
			builder.setContentIntent(pi);
		}
		return builder.getNotification();
	}

	/**
	 * download runs on a worker thread, so the toast is posted to the main handler.
	 */
	private void toast(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DownApkService.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
