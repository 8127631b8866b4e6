/*
 * Click listener of TalmeRiaActivity: while playing it seeks the player 5 seconds ahead, otherwise
 * it focuses the end marker. Every click first passes the activity's context and the CropRight
 * event name to f.b.
 */
package com.talmeria.activity;

import android.view.View;

import com.talmeria.util.Config;
import com.umeng.a.f;

class FastForwardClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    FastForwardClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    public void onClick(View view) {
        f.b(this.activity.context, Config.UMEVENT.CropRight.name());
        if (this.activity.mIsPlaying) {
            // Jump ahead 5 seconds, but not past the play end
            int position = this.activity.mPlayer.getCurrentPosition() + 5000;
            // For example, at 28000 ms with a play end of 30000, the 33000 result is lowered to
            // 30000.
            if (position > this.activity.mPlayEndMsec) {
                position = this.activity.mPlayEndMsec;
            }
            this.activity.mPlayer.seekTo(position);
            // Returning here keeps the focus branch for the case where nothing is playing.
            return;
        }
        // When not playing, the button moves focus to the end marker.
        this.activity.mEndMarker.requestFocus();
        this.activity.markerFocus(this.activity.mEndMarker);
    }
}
