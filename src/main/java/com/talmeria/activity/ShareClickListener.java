/*
 * Wired to the editor's share button. onShare pauses playback and opens the share dialog, whose
 * answer later comes back through ShareDialogHandler.
 */
package com.talmeria.activity;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final TalmeRiaActivity activity;

    ShareClickListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Starts the activity's share flow; the clicked view is ignored.
     */
    public void onClick(View view) {
        this.activity.onShare();
    }
}
