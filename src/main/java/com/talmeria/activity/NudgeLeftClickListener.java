/*
 * Nudge button that moves the start marker one pixel left when nudgedMarker is 0, or the end
 * marker when it is 1. It then clamps both markers and redraws.
 */
package com.talmeria.activity;

import android.view.View;

class NudgeLeftClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    NudgeLeftClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    public void onClick(View view) {
        if (this.activity.nudgedMarker == 0) {
            this.activity.mStartPos--;
        } else if (this.activity.nudgedMarker == 1) {
            this.activity.mEndPos--;
        }
        // Lowering the end below the start raises it back to the start, and the start is never
        // below 0.
        if (this.activity.mEndPos <= this.activity.mStartPos) {
            // For example, with start and end both at 10 and the end being nudged, the end drops
            // to 9 and is lifted back to 10.
            this.activity.mEndPos = this.activity.mStartPos;
        }
        if (this.activity.mStartPos <= 0) {
            this.activity.mStartPos = 0;
        }
        this.activity.updateDisplay();
    }
}
