/*
 * Click listener that finishes the TalmeRiaActivity it was created with.
 */
package com.talmeria.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    BackClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Closes the activity directly, with no confirmation step.
     */
    public void onClick(View view) {
        this.activity.finish();
    }
}
