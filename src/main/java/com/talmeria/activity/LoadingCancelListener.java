/*
 * Dialog cancel listener whose change reaches the loader through LoadingProgressListener, which
 * returns mLoadingKeepGoing on each progress report.
 */
package com.talmeria.activity;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final TalmeRiaActivity activity;

    LoadingCancelListener(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Cancelling the dialog only sets mLoadingKeepGoing false; nothing else is undone here.
     */
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.mLoadingKeepGoing = false;
    }
}
