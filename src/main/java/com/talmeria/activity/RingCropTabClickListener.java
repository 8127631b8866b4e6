/*
 * Tab click listener that holds the activity like the other listeners here, while its click leaves
 * all state as it is.
 */
package com.talmeria.activity;

import android.view.View;

class RingCropTabClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    RingCropTabClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Clicks reaching this listener have no effect.
     */
    public void onClick(View view) {

    }
}
