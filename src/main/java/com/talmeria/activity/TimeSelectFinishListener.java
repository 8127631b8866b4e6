package com.talmeria.activity;

import com.talmeria.fragment.TimeSelectDialogFragment;

class TimeSelectFinishListener implements TimeSelectDialogFragment.SelectFinishListener {
    final TalmeRiaActivity.TimeTvOnclickListenr listener;

    TimeSelectFinishListener(TalmeRiaActivity.TimeTvOnclickListenr timeTvOnclickListenr) {
        this.listener = timeTvOnclickListenr;
    }

    /**
     * i picks the field: 0 is start, 1 is end, and other values only refresh. i2 is whole seconds;
     * for example, 12 becomes "12.00", then 12.0, before the pixel conversion.
     */
    public void selectFinish(int i, int i2) {
        switch (i) {
            case 0:
                this.listener.this$0.mStartText.setText(this.listener.this$0.cal(i2));
                this.listener.this$0.mStartPos = this.listener.this$0.mWaveformView.secondsToPixels(Double.parseDouble(String.format("%s.00", new Object[]{Integer.valueOf(i2)})));
                break;
            case 1:
                this.listener.this$0.mEndText.setText(this.listener.this$0.cal(i2));
                this.listener.this$0.mEndPos = this.listener.this$0.mWaveformView.secondsToPixels(Double.parseDouble(String.format("%s.00", new Object[]{Integer.valueOf(i2)})));
                break;
        }
        this.listener.this$0.updateDisplay();
    }
}
