/*
 * Checks four screens that are opened by an intent carrying ad data; each is built straight from a
 * hand-made intent. The full-screen ad and the interstitial are checked for their root view, how
 * they treat the back key, and what closes them. The ad web page is checked for its loaded URL,
 * its script interface, its progress bar and where its links go. The video player is reached
 * through its own launch helper from the main activity and is checked for its source URL and for
 * closing when playback ends or the URL is empty.
 */
package com.talmeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.talmeria.core.FullScreenView;
import com.talmeria.core.TableplaqueAdHolder;
import com.talmeria.keys.ResourceKeys;
import com.talmeria.model.bean.AdInfo;
import com.talmeria.model.bean.FullScreenAdInfo;
import com.talmeria.model.bean.TableplaqueAdInfo;
import com.talmeria.view.AdView;
import com.talmeria.widget.ProgressWebView;
import com.telvivio.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/** The screens the ad service opens with its intents, on the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

	/**
	 * The application context used to build every intent in these tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the screen's own root view: the first child of the platform content frame that
	 * setContentView fills.
	 */
	private static View content(android.app.Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theFullScreenAdShowsItsViewKeepsBackAndClosesWhenTheAdEnds() {
		Intent intent = new Intent(app, FullScreenActivity.class);
		intent.putExtra(ResourceKeys.KEY_AD_ID, "ad1");
		intent.putExtra(ResourceKeys.KEY_AD_HEIGHT, 200);
		intent.putExtra(ResourceKeys.KEY_AD_INFO, new FullScreenAdInfo("http://localhost/ad1"));
		intent.putExtra(ResourceKeys.KEY_AD_FLAG, true);
		// Only create() runs here, so the checks see the screen before start and resume.
		FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, intent).create().get();
		assertTrue(content(screen) instanceof FullScreenView);
		// Back returns true, meaning it was handled, yet the activity stays open, so the back key
		// alone cannot leave the ad.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		// the stand-in has no ad to show: it ends the ad, and the screen closes
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		// without an ad id there is nothing to show
		intent.removeExtra(ResourceKeys.KEY_AD_ID);
		// The same intent, reused without the id, gives an activity that is already finishing by
		// the end of create.
		assertTrue(Robolectric.buildActivity(FullScreenActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void theInterstitialListsItsAdsIgnoresBackAndClosesOnATap() {
		Intent intent = new Intent(app, MA.class);
		intent.putExtra(ResourceKeys.KEY_TABLEPLAQUE, new TableplaqueAdHolder(Arrays.asList(
				new TableplaqueAdInfo("http://localhost/ad1"), new TableplaqueAdInfo("http://localhost/ad2"))));
		// setup() runs create, start and resume, so the ad rows are laid out before they are
		// counted.
		MA screen = Robolectric.buildActivity(MA.class, intent).setup().get();
		AdView ads = (AdView) content(screen);
		// There is one child per TableplaqueAdInfo in the holder, in list order, so child 1 shows
		// the second URL.
		assertEquals(2, ads.getChildCount());
		assertEquals("http://localhost/ad2", ((TextView) ads.getChildAt(1)).getText().toString());
		// Back is ignored; only a click on the ad view ends this screen.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		ads.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theAdPageLoadsInAProgressWebViewWithTheJsInterface() {
		Intent intent = new Intent(app, WebActivity.class);
		intent.putExtra(ResourceKeys.AD_INFO, new AdInfo("http://localhost/ad1"));
		intent.putExtra(ResourceKeys.AD_TYPE, 2);
		WebActivity screen = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The progress web view is the first child of the root layout.
		ProgressWebView web = (ProgressWebView) ((ViewGroup) content(screen)).getChildAt(0);
		ShadowWebView shadow = shadowOf((WebView) web);
		assertEquals("http://localhost/ad1", shadow.getLastLoadedUrl());
		// the page's script reports a click and an install through the interface
		JsInterface<?> js = (JsInterface<?>) shadow.getJavascriptInterface(ResourceKeys.JS_INTERFACE);
		// These calls only have to return without throwing; nothing is asserted about their
		// effect.
		js.onAdClicked("http://localhost/ad1/click");
		js.onAdInstall();

		// the bar shows while the page loads
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		// The progress bar is the web view's own first child. At 40 it is shown with that
		// progress, and at 100 it is hidden.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());

		// web links stay in the page, others go to their app
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/ad1/more"));
		// A false return lets the web view load the http link itself. A true return for the market
		// scheme means the screen handled the link by starting an activity with that URI, which is
		// read back below.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example"));
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals("market://details?id=com.example", market.getDataString());
	}

	@Test
	public void theVideoPlaysFromItsUrlAndClosesWhenItEnds() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launch helper only starts an intent. The test takes that intent from the main
		// activity's started list and builds the player from it.
		VideoPlayerActivity.lanch(main, "http://localhost/video/p1.mp4");
		Intent intent = shadowOf(main).getNextStartedActivity();
		VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.VideoView));
		assertEquals("http://localhost/video/p1.mp4", video.getVideoURIString());
		// START shows that playback began during setup, before any user action.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The completion listener is called by hand with a null player, just as if the video had
		// reached its end.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(screen.isFinishing());

		// no video to play
		intent.putExtra("url", "");
		// An empty url extra makes the player finish during setup.
		assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get().isFinishing());
	}
}
