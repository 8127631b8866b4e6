package com.talmeria.activity;

import android.view.View;

class TalmeRiaActivity$30 implements View.OnClickListener {
    final TalmeRiaActivity activity;

    TalmeRiaActivity$30(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Starts the set-ringtone flow; the clicked view is ignored.
     */
    public void onClick(View view) {
        this.activity.onSetRing();
    }
}
