/*
 * Walks the settings page opened from the left menu: feedback, the update check under changed
 * network states and stub properties, the market rating intent, the about page, and back twice
 * until nothing is left in main_root. top and click keep every step on whichever fragment
 * currently fills main_root, idling the main looper after each click so fragment transactions,
 * toasts and dialogs have run before the assertions.
 */
package com.talmeria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.telvivio.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetFragmentTest {

	private MainActivity main;

	@Rule
	public final AppTestSupport.Server server = new AppTestSupport.Server();

	@Before
	public void setUp() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}


	/**
	 * Returns null once every page in main_root has been popped, which the last assertion relies
	 * on.
	 */
	private Fragment top() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_root);
	}

	private void click(int id) {
		top().getView().findViewById(id).performClick();
		// Idling runs the transactions and toasts the click posted, so top() and the latest toast
		// reflect the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsGiveFeedbackCheckForUpdatesRateAndShowAbout() {
		// the left menu's 设置
		main.findViewById(R.id.setting_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top() instanceof SetFragment);
		assertEquals("设置", ((TextView) top().getView().findViewById(R.id.title_text1)).getText().toString());
		// nobody is signed in: no log out
		assertEquals(View.GONE, top().getView().findViewById(R.id.login_out).getVisibility());

		click(R.id.fback);
		assertEquals("意见反馈暂不可用", ShadowToast.getTextOfLatestToast());

		// the update check: on Wi-Fi no newer version, then a newer one named; off Wi-Fi none
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active connected Wi-Fi network lets the update check run; with no newer version it
		// only shows a toast.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		click(R.id.checkUpdate_btn);
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		// The update stub reads these properties as the newer version's code and name, which the
		// dialog shows as "2.0 (2)".
		System.setProperty("stub.umeng.version", "2");
		System.setProperty("stub.umeng.versionName", "2.0");
		try {
			click(R.id.checkUpdate_btn);
			AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(offer.isShowing());
			assertEquals("2.0 (2)", shadowOf(offer).getMessage().toString());
			offer.dismiss();
			// A mobile connection makes the check refuse to update and say it only updates on
			// Wi-Fi.
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			click(R.id.checkUpdate_btn);
			assertEquals("没有wifi连接， 只在wifi下更新", ShadowToast.getTextOfLatestToast());
		} finally {
			// Cleared in finally so later tests in the same JVM see no newer version, even if an
			// assertion fails.
			System.clearProperty("stub.umeng.version");
			System.clearProperty("stub.umeng.versionName");
		}

		click(R.id.give_score_btn);
		// The rating click starts a VIEW intent to the market page of this package, taken from the
		// shadow's started activities.
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());

		click(R.id.about_us_btn);
		assertTrue(top() instanceof AboutUsFragment);
		assertEquals("关于我们", ((TextView) top().getView().findViewById(R.id.title_text1)).getText().toString());

		// back from the about page, then from the settings
		click(R.id.back_layout);
		assertTrue(top() instanceof SetFragment);
		click(R.id.back_layout);
		// The second back pops the settings page, leaving main_root empty.
		assertNull(top());
	}
}
