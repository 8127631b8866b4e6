/*
 * Registered by the editor on the share_bg view behind the share popup. Giving a view any click
 * listener makes it clickable, so touches on that backdrop stop there and do not reach the views
 * beneath it.
 */
package com.talmeria.activity;

import android.view.View;

class ShareBackgroundClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    ShareBackgroundClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Clicks reaching this listener have no effect.
     */
    public void onClick(View view) {

    }
}
