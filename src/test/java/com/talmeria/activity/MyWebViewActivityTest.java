/*
 * Follows a tap on the fourth banner of the main page to the in-app browser. The test waits for
 * the banner adapter to hold four pages, jumps to the fourth and clicks the page laid out at the
 * current scroll position. It then builds the started browser from its intent and checks the
 * loaded URL against the page the server gives there. Finally it calls the web view client's
 * callbacks by hand to check the loading sign and the back and refresh controls.
 */
package com.talmeria.activity;

import static com.talmeria.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.talmeria.AppTestSupport;
import com.talmeria.util.Config;
import com.telvivio.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {

	@Rule
	public final AppTestSupport.Server server = new AppTestSupport.Server();

	@Test
	public void aWebBannerOpensItsPageOfTheServerInTheBrowser() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager banners = (ViewPager) main.findViewById(R.id.autoScrollViewPager1);
		// The banners come from the server, so the adapter is filled some time after setup.
		waitUntil("the banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 4);
		// the fourth banner, 夏夜晚风, is a web page
		banners.setCurrentItem(3, false);
		// Passing false skips the smooth scroll, so running the looper lays out the fourth page at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < banners.getChildCount(); i++) {
			// The ViewPager keeps several pages as children. The one on screen is the child whose
			// left edge equals the current scroll offset.
			if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
				banners.getChildAt(i).performClick();
			}
		}
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebViewActivity.class.getName(), intent.getComponent().getClassName());

		MyWebViewActivity browser = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.mywebview);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		assertEquals(Config.getBaseUrl() + "share?id=p2&type=2", url);
		// the page the server gives there (Robolectric's WebView loads nothing itself)
		try (InputStream in = new URL(url).openStream()) {
			// The page is fetched directly from the local server to show the URL serves the
			// banner's page.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>夏夜晚风</h1>"));
		}

		// loading sign while the page loads; back and forward only with a history
		assertEquals(View.VISIBLE, browser.findViewById(R.id.wbloading).getVisibility());
		// The test calls onPageFinished itself to stand for the page finishing its load.
		shadow.getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, browser.findViewById(R.id.wbloading).getVisibility());
		// With no history, back is disabled.
		assertFalse(browser.findViewById(R.id.wbvpre).isEnabled());
		browser.findViewById(R.id.wbvrefresh).performClick();
		// One refresh tap gives exactly one reload on the web view.
		assertEquals(1, shadow.getReloadInvocations());
		// History is marked as present first; after the next page start, the back button is
		// enabled and shows the loading sign again.
		shadow.setCanGoBack(true);
		shadow.getWebViewClient().onPageStarted(web, url, null);
		assertEquals(View.VISIBLE, browser.findViewById(R.id.wbloading).getVisibility());
		assertTrue(browser.findViewById(R.id.wbvpre).isEnabled());
		browser.findViewById(R.id.wbvpre).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
	}
}
