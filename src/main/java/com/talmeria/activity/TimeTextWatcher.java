/*
 * Turns text typed into the start or end time field back into a marker position. The typed seconds
 * are converted to pixels at the waveform's current zoom, stored in the activity, and then the
 * display is redrawn. Only afterTextChanged acts; the other two callbacks are left empty.
 */
package com.talmeria.activity;

import android.text.Editable;
import android.text.TextWatcher;

class TimeTextWatcher implements TextWatcher {
    final TalmeRiaActivity activity;

    TimeTextWatcher(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable editable) {
        // Only the focused field updates a marker; a NumberFormatException leaves that position as
        // it was and skips the redraw.
        if (this.activity.mStartText.hasFocus()) {
            try {
                // Example: at 44100 Hz with 1152-sample frames and the one-to-one zoom, typing 2
                // gives 2 × 38.28 + 0.5, truncated to 77 pixels.
                this.activity.mStartPos = this.activity.mWaveformView.secondsToPixels(Double.parseDouble(this.activity.mStartText.getText().toString()));
                this.activity.updateDisplay();
            } catch (NumberFormatException e) {
            }
        }
        if (this.activity.mEndText.hasFocus()) {
            try {
                this.activity.mEndPos = this.activity.mWaveformView.secondsToPixels(Double.parseDouble(this.activity.mEndText.getText().toString()));
                this.activity.updateDisplay();
            } catch (NumberFormatException e) {
            }
        }
    }
}
