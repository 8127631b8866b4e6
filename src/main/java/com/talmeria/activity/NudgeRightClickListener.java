/*
 * Nudge button that steps the chosen marker one pixel right. It keeps the markers in order and
 * within the waveform length, then redraws.
 */
package com.talmeria.activity;

import android.view.View;

class NudgeRightClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    NudgeRightClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * nudgedMarker 0 moves the start one pixel right and 1 moves the end; other values only
     * re-clamp.
     */
    public void onClick(View view) {
        if (this.activity.nudgedMarker == 0) {
            this.activity.mStartPos++;
        } else if (this.activity.nudgedMarker == 1) {
            this.activity.mEndPos++;
        }
        // Keeps start ≤ end ≤ mMaxPos; with end at mMaxPos, a start step stops at mMaxPos.
        if (this.activity.mStartPos >= this.activity.mEndPos) {
            // For example, with start and end both at 20 and the start being nudged, the start
            // becomes 21 and is pulled back to 20.
            this.activity.mStartPos = this.activity.mEndPos;
        }
        if (this.activity.mEndPos > this.activity.mMaxPos) {
            // For example, with the end already at mMaxPos, nudging it gives mMaxPos + 1, which is
            // set back to mMaxPos.
            this.activity.mEndPos = this.activity.mMaxPos;
        }
        this.activity.updateDisplay();
    }
}
