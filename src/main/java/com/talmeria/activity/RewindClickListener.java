/*
 * Rewind button handler. During playback it seeks back five seconds, but never before
 * mPlayStartMsec. When stopped, it moves focus to the start marker and tells the activity about
 * that focus.
 */
package com.talmeria.activity;

import android.view.View;

import com.talmeria.util.Config;
import com.umeng.a.f;

class RewindClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    RewindClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    public void onClick(View view) {
        // This runs on every click, before the playing check, so it happens in both branches.
        f.b(this.activity.context, Config.UMEVENT.CropLeft.name());
        if (this.activity.mIsPlaying) {
            // Jump back 5 seconds, but not before the play start
            int position = this.activity.mPlayer.getCurrentPosition() - 5000;
            // For example, at 7000 ms with a play start of 3000, the 2000 result is raised to
            // 3000.
            if (position < this.activity.mPlayStartMsec) {
                position = this.activity.mPlayStartMsec;
            }
            this.activity.mPlayer.seekTo(position);
            // Returning here keeps the focus change below for the stopped case only.
            return;
        }
        // When not playing, the button moves focus to the start marker.
        this.activity.mStartMarker.requestFocus();
        this.activity.markerFocus(this.activity.mStartMarker);
    }
}
