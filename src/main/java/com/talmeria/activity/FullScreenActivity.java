/*
 * Shows a full-screen ad built from the extras of the launching intent. onCreate reads the ad id,
 * height, ad info and report flag. It then either lays a FullScreenView over the whole window or
 * finishes at once when the id or the info is missing. The back key is consumed, so it cannot
 * close the screen.
 */
package com.talmeria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.talmeria.core.FullScreenView;
import com.talmeria.keys.ResourceKeys;
import com.talmeria.model.bean.FullScreenAdInfo;

public class FullScreenActivity extends Activity {

	private void showFullScreenAd() {
		Bundle data = getIntent().getExtras();
		String adId = data.getString(ResourceKeys.KEY_AD_ID);
		// A height of 288 is used when the extras carry no height.
		int height = data.getInt(ResourceKeys.KEY_AD_HEIGHT, 288);
		FullScreenAdInfo info = (FullScreenAdInfo) data.getSerializable(ResourceKeys.KEY_AD_INFO);
		// Bundle.getBoolean returns false when the key is absent, so a missing flag means no
		// reporting.
		boolean needReport = data.getBoolean(ResourceKeys.KEY_AD_FLAG);

		// Both the id and the info are required. An empty id or a null info closes the activity
		// before any view is shown.
		if(!TextUtils.isEmpty(adId) && info != null) {
            // The fifth argument evaluates to 1 * 60 * 60 * 1000 = 3,600,000.
            FullScreenView adView = new FullScreenView(this, new FullScreenAdCallback(this), height, 1 * 60 * 60 * 1000, false, needReport, adId, info);
            // addContentView places the ad on top of any existing content, stretched to fill the
            // window in both directions.
            addContentView(adView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			FullScreenActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFullScreenAd();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed while the ad is shown
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        // Every key other than back gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
