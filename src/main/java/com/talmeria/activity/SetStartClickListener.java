/*
 * Set-start button handler. During playback it converts the current position plus mPlayStartOffset
 * to pixels. It stores that as the start marker unless it lies past the end. When stopped it only
 * shows a toast.
 */
package com.talmeria.activity;

import android.view.View;
import android.widget.Toast;

class SetStartClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    SetStartClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    public void onClick(View view) {
        if (this.activity.mIsPlaying) {
            // Playback time plus the play offset, converted to waveform pixels.
            int pixels = this.activity.mWaveformView.millisecsToPixels(this.activity.mPlayer.getCurrentPosition() + this.activity.mPlayStartOffset);
            // A start past the end is refused with a short toast and both markers stay unchanged.
            if (pixels > this.activity.mEndPos) {
                Toast.makeText(this.activity, "亲，不能设置起点时间大于终点时间哦！", Toast.LENGTH_SHORT).show();
                return;
            }
            // A value equal to the end passes the check, so the start may sit on the end.
            this.activity.mStartPos = pixels;
            this.activity.updateDisplay();
            return;
        }
        // Without playback there is no position to take, so only a toast is shown.
        Toast.makeText(this.activity, "亲，播放了才可以选择起始点哦！", Toast.LENGTH_SHORT).show();
    }
}
