package com.talmeria.activity;

import android.view.View;

class TalmeRiaActivity$40 implements View.OnClickListener {
    final TalmeRiaActivity activity;

    TalmeRiaActivity$40(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Clicks reaching this listener have no effect.
     */
    public void onClick(View view) {

    }
}
