/*
 * On each call, chooses between a first device-info upload and an update request, based on the
 * version code stored under USER_S, which stays 0 until an upload succeeds.
 */
package com.synoro.libary.update;

import android.content.Context;

import com.synoro.libary.http.NetClient;
import com.synoro.libary.util.NetworkUtil;

public abstract class UpdateChecker {

    private final static String USER_KEY = "USER_S";

    public void checkUpdate ( Context context, NetClient client ) {
        try {

            int version = com.synoro.libary.util.AppInfoUtil.getVersionCode( context );
            int userValue = com.synoro.libary.helper.PreferenceHelper.getInstance().getInt( context, USER_KEY, 0 );

            // device info has not been uploaded yet
            if ( userValue == 0 ) {
                // Records the current version under UPDATE_S before the upload starts, and does so
                // even when the device is offline.
                com.synoro.libary.helper.PreferenceHelper.getInstance().putInt( context, "UPDATE_S", version );

                // With no connection nothing is sent and USER_S stays 0, so the next call tries
                // the upload again.
                if( NetworkUtil.isConnected( context ) ) {
                    uploadDeviceInfo( context, client, version );
                }

            } else {

                new UpdateRequest( this ).send( context, client, version );

            }

        } catch ( Exception e ) {
            // Exceptions are printed and swallowed, so callers never see a failure.
            e.printStackTrace();
        }
    }

    private void uploadDeviceInfo ( Context context, NetClient client, int version ) {
        new DeviceInfoTask( this, context, client, version ).execute( new Void[0] );
    }

    protected abstract String getServerUrl ();

    protected abstract String getUpdateUrl ();
}
