package com.talmeria.activity;

import android.view.View;

class TalmeRiaActivity$28 implements View.OnClickListener {
    final TalmeRiaActivity activity;

    TalmeRiaActivity$28(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Starts the activity's save flow; the clicked view is ignored.
     */
    public void onClick(View view) {
        this.activity.onSave();
    }
}
