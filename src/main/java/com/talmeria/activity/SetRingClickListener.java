/*
 * Set-ring button handler that forwards the click to the activity's onSetRing.
 */
package com.talmeria.activity;

import android.view.View;

class SetRingClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    SetRingClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Starts the set-ringtone flow; the clicked view is ignored.
     */
    public void onClick(View view) {
        this.activity.onSetRing();
    }
}
