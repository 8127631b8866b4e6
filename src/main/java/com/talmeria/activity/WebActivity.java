/*
 * Shows the page at the URL of an AdInfo in a full-screen web view. The AdInfo and the ad type
 * arrive as intent extras. The page loads into a ProgressWebView that fills a vertical
 * LinearLayout. A JsInterface built from the activity, the AdInfo and the AdProvider for that ad
 * type is exposed to page scripts under ResourceKeys.JS_INTERFACE.
 */
package com.talmeria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.talmeria.core.AdProvider;
import com.talmeria.keys.ResourceKeys;
import com.talmeria.model.bean.AdInfo;
import com.talmeria.widget.ProgressWebView;

public class WebActivity extends Activity {
	private AdInfo adInfo;
	private int adType;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		adInfo = (AdInfo) intent.getSerializableExtra(ResourceKeys.AD_INFO);
		// The ad type defaults to 0 when the extra is absent, and it selects which AdProvider
		// instance backs the script interface.
		adType = intent.getIntExtra(ResourceKeys.AD_TYPE, 0);
		final String url = adInfo.getUrl();
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(layoutParams);
		WebView webView = new ProgressWebView(this);
		// Weight 1 lets the web view take all of the layout's space.
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		webView.addJavascriptInterface(
				new JsInterface<>(this, adInfo, AdProvider.getInstance(getApplicationContext(), adType)),
				ResourceKeys.JS_INTERFACE);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebActivityViewClient(this));
		linearLayout.addView(webView);
		setContentView(linearLayout);
	}
}
