/*
 * Save button handler that forwards the click to the activity's onSave.
 */
package com.talmeria.activity;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    SaveClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Starts the activity's save flow; the clicked view is ignored.
     */
    public void onClick(View view) {
        this.activity.onSave();
    }
}
