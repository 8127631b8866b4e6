/*
 * Handler that receives the save dialog's result. It passes the chosen title and file kind on to
 * the activity's saveRingtone.
 */
package com.talmeria.activity;

import android.os.Handler;
import android.os.Message;

class SaveDialogHandler extends Handler {
    final TalmeRiaActivity activity;

    SaveDialogHandler(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Stores arg1 as mNewFileKind before calling saveRingtone; obj must be a CharSequence or the
     * cast throws.
     */
    public void handleMessage(Message message) {
        CharSequence title = (CharSequence) message.obj;
        // Set before saveRingtone so that call sees the kind picked in the dialog.
        this.activity.mNewFileKind = message.arg1;
        this.activity.saveRingtone(title);
    }
}
