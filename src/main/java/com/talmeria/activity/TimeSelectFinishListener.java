/*
 * Takes a time picked in the time-select dialog and writes it into the owning activity's start or
 * end label and waveform position, then redraws. All state it changes lives on the activity,
 * reached through the stored listener.
 */
package com.talmeria.activity;

import com.talmeria.fragment.TimeSelectDialogFragment;

class TimeSelectFinishListener implements TimeSelectDialogFragment.SelectFinishListener {
    /**
     * Held only to reach its activity field; this class keeps no state of its own.
     */
    final TalmeRiaActivity.TimeTvOnclickListenr listener;

    TimeSelectFinishListener(TalmeRiaActivity.TimeTvOnclickListenr timeTvOnclickListenr) {
        this.listener = timeTvOnclickListenr;
    }

    /**
     * which picks the field: 0 is start, 1 is end, and other values only refresh. value is whole
     * seconds; for example, 12 becomes "12.00", then 12.0, before the pixel conversion.
     */
    public void selectFinish(int which, int value) {
        switch (which) {
            case 0:
                this.listener.activity.mStartText.setText(this.listener.activity.formatMinSec(value));
                // The position is stored in waveform pixels, not seconds, so it shares units with
                // the view's drawing.
                this.listener.activity.mStartPos = this.listener.activity.mWaveformView.secondsToPixels(Double.parseDouble(String.format("%s.00", value)));
                break;
            case 1:
                this.listener.activity.mEndText.setText(this.listener.activity.formatMinSec(value));
                this.listener.activity.mEndPos = this.listener.activity.mWaveformView.secondsToPixels(Double.parseDouble(String.format("%s.00", value)));
                break;
        }
        // Runs after both the text and the position are set, so the redraw sees the new values.
        this.listener.activity.updateDisplay();
    }
}
