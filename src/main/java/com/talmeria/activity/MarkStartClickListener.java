/*
 * Click handler for marking the start of the selection during playback. It converts the playback
 * point to waveform pixels and stores it as the start marker.
 */
package com.talmeria.activity;

import android.view.View;

class MarkStartClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    MarkStartClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Takes the start from the playback point, adding mPlayStartOffset before converting to
     * pixels; ignored when not playing.
     */
    public void onClick(View view) {
        if (this.activity.mIsPlaying) {
            this.activity.mStartPos = this.activity.mWaveformView.millisecsToPixels(this.activity.mPlayer.getCurrentPosition() + this.activity.mPlayStartOffset);
            // Unlike the end marker, setting the start leaves playback running, so the listener
            // can keep following the audio.
            this.activity.updateDisplay();
        }
    }
}
