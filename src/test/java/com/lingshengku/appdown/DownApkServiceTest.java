/*
 * Drives DownApkService against the local test server and checks what the user is left with. Each
 * test puts an app name and a download URL in a started-service intent and runs the real service
 * lifecycle with it. It then waits until the service stops itself and reads the notification
 * posted under the URL's hash code, the latest toast, the external cache directory and the intents
 * the service fired. A finished download must leave a complete notification and an install intent
 * whose FileProvider URI names the cached APK, and that APK must hold the server's bytes. A failed
 * one must leave no file and a notification whose tap restarts the service with the same extras.
 */
package com.lingshengku.appdown;

import static com.talmeria.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.util.Config;
import com.telvivio.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownApkServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * The rule starts the server and sets Config's base URL before each test, so the tests build
	 * their URLs inside the test method, after the rule has run.
	 */
	@Rule
	public final AppTestSupport.Server server = new AppTestSupport.Server();

	/** Starts the download as an app ad or an app banner does (RingAdapt.donwTplus, RecommendMainFragment). */
	private DownApkService download(String url) {
		Intent intent = new Intent(app, DownApkService.class);
		intent.putExtra("Key_App_Name", "铃声工具箱");
		intent.putExtra("Key_Down_Url", url);
		// Under Robolectric startService only records the intent; buildService then runs onCreate
		// and onStartCommand (flags 0, startId 1) with that recorded intent, so the service sees
		// exactly these extras.
		app.startService(intent);
		return Robolectric.buildService(DownApkService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1).get();
	}

	private View shown(String url) {
		// The service posts its notification under url.hashCode(); a null return means nothing was
		// posted, and text() on it would then throw.
		Notification n = shadowOf(notifications).getNotification(url.hashCode());
		// Inflating the RemoteViews gives the view the user would see, so the tests can read its
		// texts and progress.
		return n == null ? null : n.contentView.apply(app, null);
	}

	private static String text(View notification, int id) {
		return ((TextView) notification.findViewById(id)).getText().toString();
	}

	@Test
	public void anAppPackageIsDownloadedWithItsProgressAndHandedToTheInstaller() throws Exception {
		String url = Config.getBaseUrl() + "files/apk/a1.apk";
		DownApkService service = download(url);
		// The download runs on worker threads; waitUntil keeps idling the main looper so posted
		// callbacks run until stopSelf is seen.
		waitUntil("the download", () -> shadowOf(service).isStoppedBySelf());

		View done = shown(url);
		assertEquals("铃声工具箱", text(done, R.id.notificationTitle));
		assertEquals("下载完成，点击安装", text(done, R.id.notificationPercent));
		assertEquals(100, ((ProgressBar) done.findViewById(R.id.notificationProgress)).getProgress());

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Widening to long before Math.abs keeps Integer.MIN_VALUE from staying negative; a hash
		// code of -42 gives the name "42.apk".
		File apk = new File(app.getExternalCacheDir(), Math.abs((long) url.hashCode()) + ".apk");
		assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", apk), install.getData());
		// The expected bytes come from a fresh fetch of the same URL, so the test holds for
		// whatever content the server seeds.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void aFailedDownloadLeavesNoFileAndANotificationThatStartsItAgain() throws Exception {
		// The test relies on the server not delivering this path.
		String url = Config.getBaseUrl() + "files/apk/a9.apk";
		DownApkService service = download(url);
		waitUntil("the download", () -> shadowOf(service).isStoppedBySelf());

		assertEquals("下载失败，点击重试", text(shown(url), R.id.notificationPercent));
		assertEquals("铃声工具箱下载失败", ShadowToast.getTextOfLatestToast());
		// The whole directory must be empty, so a partial file or any other leftover fails the
		// test.
		assertEquals(0, app.getExternalCacheDir().list().length);
		// contentIntent is a PendingIntent; its shadow exposes the intent it wraps, which is the
		// retry intent checked below.
		Intent retry = shadowOf(shadowOf(notifications).getNotification(url.hashCode()).contentIntent).getSavedIntent();
		assertEquals(DownApkService.class.getName(), retry.getComponent().getClassName());
		assertEquals(url, retry.getStringExtra("Key_Down_Url"));
		assertEquals("铃声工具箱", retry.getStringExtra("Key_App_Name"));
	}
}
