/*
 * Returning false for http and https lets the WebView load the page itself. Every other URL is
 * consumed by returning true, whether or not an app took it.
 */
package com.talmeria.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the ad page's web links inside {@link WebActivity}; any other link (market, tel, an app's
 * own scheme) is handed to the app that opens it.
 */
public class WebActivityViewClient extends WebViewClient {
	private final WebActivity activity;

	public WebActivityViewClient(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
}
