package com.talmeria.activity;

import android.view.View;

class TalmeRiaActivity$3 implements View.OnClickListener {
    final TalmeRiaActivity activity;

    TalmeRiaActivity$3(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Closes the activity directly, with no confirmation step.
     */
    public void onClick(View view) {
        this.activity.finish();
    }
}
