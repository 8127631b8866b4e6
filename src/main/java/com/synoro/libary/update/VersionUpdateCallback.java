/*
 * Response callback that, on success, stores the given version code under "UPDATE_S", the same key
 * UpdateChecker writes before a first upload, and then passes the result to ResponseCallback's own
 * onSuccess.
 */
package com.synoro.libary.update;

import android.content.Context;

import com.synoro.libary.helper.PreferenceHelper;
import com.synoro.libary.http.ResponseCallback;

class VersionUpdateCallback extends ResponseCallback {
    final VersionReporter reporter;
    private final Context context;
    private final int version;

    VersionUpdateCallback(VersionReporter reporter, Context context, int version) {
        super(  );

        this.reporter = reporter;
        this.context = context;
        this.version = version;
    }

    public void onSuccess(String result) {
        PreferenceHelper.getInstance().putInt(this.context, "UPDATE_S", this.version);
        super.onSuccess(result);
    }
}
