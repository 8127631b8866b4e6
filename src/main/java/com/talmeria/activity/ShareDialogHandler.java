/*
 * Receives the share dialog's answer on the main thread, where onShare created it, and hands the
 * chosen title to the editor's share write.
 */
package com.talmeria.activity;

import android.os.Handler;
import android.os.Message;

class ShareDialogHandler extends Handler {
    final TalmeRiaActivity activity;

    ShareDialogHandler(TalmeRiaActivity talmeRiaActivity) {
        this.activity = talmeRiaActivity;
    }

    /**
     * Same message layout as the save handler, but shareRingtone receives the text after
     * mNewFileKind is set from arg1.
     */
    public void handleMessage(Message message) {
        CharSequence title = (CharSequence) message.obj;
        // Set before shareRingtone is called, because ShareFinishedRunnable reads mNewFileKind
        // afterwards to decide whether to upload.
        this.activity.mNewFileKind = message.arg1;
        this.activity.shareRingtone(title);
    }
}
