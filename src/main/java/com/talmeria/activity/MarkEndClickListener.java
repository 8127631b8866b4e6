/*
 * Click handler for marking the end of the selection during playback. It reads the player position
 * and the activity's offset, writes the end marker, redraws, and then hands off to the activity's
 * pause handling.
 */
package com.talmeria.activity;

import android.view.View;

class MarkEndClickListener implements View.OnClickListener {
    /**
     * Shared activity whose marker, player and playback fields this listener reads and writes
     * directly.
     */
    final TalmeRiaActivity activity;

    MarkEndClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Takes the end from the playback point, with mPlayStartOffset added, then pauses playback;
     * ignored when not playing.
     */
    public void onClick(View view) {
        if (this.activity.mIsPlaying) {
            this.activity.mEndPos = this.activity.mWaveformView.millisecsToPixels(this.activity.mPlayer.getCurrentPosition() + this.activity.mPlayStartOffset);
            this.activity.updateDisplay();
            this.activity.handlePause();
        }
    }
}
