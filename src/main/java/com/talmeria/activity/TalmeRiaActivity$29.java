package com.talmeria.activity;

import android.view.View;

class TalmeRiaActivity$29 implements View.OnClickListener {
    final TalmeRiaActivity activity;

    TalmeRiaActivity$29(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Starts the activity's share flow; the clicked view is ignored.
     */
    public void onClick(View view) {
        this.activity.onShare();
    }
}
