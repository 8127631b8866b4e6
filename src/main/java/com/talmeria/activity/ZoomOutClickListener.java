/*
 * Click handler for zoom-out. It has the activity's WaveformView halve its scale, then copies the
 * view's rescaled positions back into the activity's fields before refreshing the zoom buttons and
 * the display.
 */
package com.talmeria.activity;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    ZoomOutClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Zoom changes the pixel scale, so start, end, max and offset are re-read from the view; the
     * offset goal matches the offset so no old-scale target remains.
     */
    public void onClick(View view) {
        // At level 0 zoomOut returns without changes, so the lines below just copy the unchanged
        // values back.
        this.activity.mWaveformView.zoomOut();
        this.activity.mStartPos = this.activity.mWaveformView.getStart();
        this.activity.mEndPos = this.activity.mWaveformView.getEnd();
        this.activity.mMaxPos = this.activity.mWaveformView.maxPos();
        this.activity.mOffset = this.activity.mWaveformView.getOffset();
        this.activity.mOffsetGoal = this.activity.mOffset;
        this.activity.enableZoomButtons();
        this.activity.updateDisplay();
    }
}
