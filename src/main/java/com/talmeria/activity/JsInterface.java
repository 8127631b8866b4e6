/*
 * Exposes methods that script in a web view can call to report ad events. Each one forwards the
 * stored ad info to the AdProvider with an event code: 4 for clicks, 7 for install. Nothing is
 * reported to the provider when it was null.
 */
package com.talmeria.activity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.talmeria.core.AdProvider;
import com.talmeria.tools.AdLogger;
import com.talmeria.tools.ClickReporter;
import com.talmeria.model.bean.AdInfo;

public class JsInterface<T extends AdInfo> {
    private AdProvider<T> adProvider;
    private AdInfo adInfo;
    private Context context;

    public JsInterface(Context context, AdInfo adInfo, AdProvider<T> adProvider) {
        this.adInfo = adInfo;
        this.adProvider = adProvider;
        this.context = context;
    }

    @JavascriptInterface
    public void onAdClicked(String adUrl) {
        // Only this overload passes the clicked url to ClickReporter. That call runs even when no
        // provider is set.
        ClickReporter.reportClick(context, adUrl);
        if(adProvider != null) {
            adProvider.reportAdEvent(context, adInfo, 4);
        }
    }

    @JavascriptInterface
    public void onAdClicked() {
        AdLogger.log("on Web AdClicked");
        if(adProvider != null) {
            adProvider.reportAdEvent(context, adInfo, 4);
        }
    }

    @JavascriptInterface
    public void onAdInstall() {
        if(adProvider != null) {
            adProvider.reportAdEvent(context, adInfo, 7);
        }
    }
}
