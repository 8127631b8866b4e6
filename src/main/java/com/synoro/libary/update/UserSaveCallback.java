/*
 * Response callback for the device-info post: on success it stores the app version under "USER_S",
 * the key UpdateChecker reads, so later checks send update requests instead of uploading again.
 */
package com.synoro.libary.update;

import android.content.Context;

import com.synoro.libary.helper.PreferenceHelper;
import com.synoro.libary.http.ResponseCallback;

class UserSaveCallback extends ResponseCallback {

    final DeviceInfoTask task;
    private final Context context;
    private final int version;

    UserSaveCallback ( DeviceInfoTask task, Context context, int version ) {
        super();

        this.task = task;
        this.context = context;
        this.version = version;
    }

    public void onSuccess ( String result ) {
        PreferenceHelper.getInstance().putInt( this.context, "USER_S", this.version );
        super.onSuccess( result );
    }

}
