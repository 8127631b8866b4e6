package com.talmeria.activity;

import android.view.View;

class TalmeRiaActivity$31 implements View.OnClickListener {
    final TalmeRiaActivity activity;

    TalmeRiaActivity$31(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Playback always begins from the current start marker position.
     */
    public void onClick(View view) {
        this.activity.onPlay(this.activity.mStartPos);
    }
}
