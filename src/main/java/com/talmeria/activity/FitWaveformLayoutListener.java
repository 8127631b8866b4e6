/*
 * One-shot layout listener of TalmeRiaActivity. Once the crop layout has its height, it stores it
 * in cropLayoutH, fits the waveform view and the bkgnd image to that height less 30dp, places
 * view_line3 right below, then redraws through updateDisplay.
 */
package com.talmeria.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.synoro.libary.h.DensityTools;
import com.telvivio.R;

class FitWaveformLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TalmeRiaActivity activity;

    FitWaveformLayoutListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    public void onGlobalLayout() {
        // The listener is removed first so the sizing runs once. The new layout params trigger
        // another layout pass that would call it again.
        this.activity.cropLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // The height is only valid after layout, which is why this waits for a global layout.
        this.activity.cropLayoutH = this.activity.cropLayout.getHeight();
        // Size the waveform and its background to the crop area, leaving 30dp below
        AbsoluteLayout.LayoutParams waveformParams = (AbsoluteLayout.LayoutParams) this.activity.mWaveformView.getLayoutParams();
        // For example, a 600 px crop layout where 30dp comes to 60 px gives a 540 px waveform.
        waveformParams.height = this.activity.cropLayoutH - DensityTools.dipToPx(this.activity, 30.0f);
        this.activity.mWaveformView.setLayoutParams(waveformParams);
        // The background gets the same height, so it stays behind the whole waveform.
        ImageView imageView = (ImageView) this.activity.findViewById(R.id.bkgnd);
        AbsoluteLayout.LayoutParams backgroundParams = (AbsoluteLayout.LayoutParams) imageView.getLayoutParams();
        backgroundParams.height = this.activity.cropLayoutH - DensityTools.dipToPx(this.activity, 30.0f);
        imageView.setLayoutParams(backgroundParams);
        View lineView = this.activity.findViewById(R.id.view_line3);
        // These casts require each view to sit in an AbsoluteLayout; any other parent throws
        // ClassCastException.
        AbsoluteLayout.LayoutParams lineParams = (AbsoluteLayout.LayoutParams) lineView.getLayoutParams();
        // The line is placed directly under the waveform, at the new waveform height.
        lineParams.y = waveformParams.height;
        lineView.setLayoutParams(lineParams);
        // updateDisplay comes last so it works with the new sizes.
        this.activity.updateDisplay();
    }
}
