/*
 * Play button handler that passes the start marker's pixel position to onPlay, which does all of
 * the playback setup.
 */
package com.talmeria.activity;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    PlayClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Playback always begins from the current start marker position.
     */
    public void onClick(View view) {
        this.activity.onPlay(this.activity.mStartPos);
    }
}
