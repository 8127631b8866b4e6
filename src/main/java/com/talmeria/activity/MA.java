/*
 * Shows an AdView built from the TableplaqueAdInfo list that a TableplaqueAdHolder carries in the
 * intent. The view closes the activity through onAdClosed, and the back button does nothing. With
 * setHostActivity, another activity can act as host, and the ad view becomes that activity's
 * content instead.
 */
package com.talmeria.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.talmeria.core.TableplaqueAdHolder;
import com.talmeria.keys.ResourceKeys;
import com.talmeria.model.bean.TableplaqueAdInfo;
import com.talmeria.view.AdView;
import com.talmeria.view.AdViewListener;

import java.util.List;

public class MA extends Activity implements AdViewListener {

    private View adView;
    private Activity hostActivity;

    List<TableplaqueAdInfo> tableplaqueAdInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a preset host this activity hosts itself. The title feature is removed before
        // any content is set, which requestWindowFeature requires.
        if (hostActivity == null) {

            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            hostActivity = this;
        }
        TableplaqueAdHolder infoHolder = (TableplaqueAdHolder) getIntent().getSerializableExtra(ResourceKeys.KEY_TABLEPLAQUE);
        tableplaqueAdInfos = infoHolder.getAdInfos();
        showAdView(hostActivity);
    }

    private void showAdView(Context context) {
        // The view is built once and reused on later calls.
        if (adView == null) {
            adView = new AdView(context, tableplaqueAdInfos, this);
            // An alpha of 60 out of 255 gives a translucent black backdrop.
            adView.setBackgroundColor(Color.argb(60, 0, 0, 0));
        }

        ((Activity) context).setContentView(adView);
    }

    /**
     * The empty body keeps back from finishing the activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onAdClosed() {
        finish();
    }


    public void setHostActivity(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }
}
