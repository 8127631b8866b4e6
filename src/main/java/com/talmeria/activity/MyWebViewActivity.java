/*
 * Activity that shows one page in a WebView with JavaScript on. The page comes from the "url"
 * extra that lanch puts into the intent. A WebViewClient keeps http and https links inside, sends
 * other schemes to outside apps, and shows the loading view while a page loads. The back and
 * forward buttons are enabled from the WebView's history at creation, at every page start and at
 * every page finish, so they match what goBack and goForward can do.
 */
package com.talmeria.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvivio.R;

/**
 * In-app browser for the pages that ads and banners link to, with back, forward and refresh
 * buttons under the page.
 */
public class MyWebViewActivity extends Activity implements View.OnClickListener {

	/**
	 * Extra key shared by lanch, which writes the URL, and onCreate, which reads it back.
	 */
	private static final String KEY_URL = "url";

	private WebView mWebView;
	private View mLoading;
	private View mPreButton;
	private View mNextButton;

	/**
	 * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so
	 * a service or application context also works here.
	 */
	public static void lanch(Context context, String url) {
		Intent intent = new Intent(context, MyWebViewActivity.class);
		intent.putExtra(KEY_URL, url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tplus_webview);
		mWebView = (WebView) findViewById(R.id.mywebview);
		mLoading = findViewById(R.id.wbloading);
		mPreButton = findViewById(R.id.wbvpre);
		mNextButton = findViewById(R.id.wbvnext);
		mPreButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		findViewById(R.id.wbvrefresh).setOnClickListener(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// web pages stay in this browser; other links (market:, tel:, ...) go to the app
				// that handles them
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// Returning false lets the WebView load the page itself.
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// Returning true stops the WebView from loading the link, even when no app could
				// open it.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mLoading.setVisibility(View.VISIBLE);
				// History changes as a page starts, so the button states are refreshed here and
				// again when it finishes.
				updateButtons();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoading.setVisibility(View.GONE);
				updateButtons();
			}
		});
		// Sets the buttons before the first load, when the WebView has no history yet.
		updateButtons();
		mWebView.loadUrl(getIntent().getStringExtra(KEY_URL));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wbvpre:
			mWebView.goBack();
			break;
		case R.id.wbvnext:
			mWebView.goForward();
			break;
		case R.id.wbvrefresh:
			mWebView.reload();
			break;
		default:
			break;
		}
	}

	/**
	 * The back key walks back through the pages before it leaves the browser.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity is torn down so that its resources are
		// released with the screen.
		mWebView.destroy();
		super.onDestroy();
	}

	/**
	 * Enables each history button only when the WebView can move in that direction.
	 */
	final void updateButtons() {
		mPreButton.setEnabled(mWebView.canGoBack());
		mNextButton.setEnabled(mWebView.canGoForward());
	}
}
