/*
 * Gathers device attributes into a JSON string in the background and posts it to the checker's
 * server URL. doInBackground builds a RequestArgs whose only field, "key", holds the JSON, and
 * onPostExecute passes it to upload, which posts it with a UserSaveCallback that carries the
 * version code. Any exception while building yields null, and upload then sends nothing.
 */
package com.synoro.libary.update;

import android.content.Context;
import android.os.Build;

import com.synoro.libary.http.NetClient;
import com.synoro.libary.http.RequestArgs;
import com.synoro.libary.util.IpAddressReader;

import java.util.Locale;

import org.json.JSONObject;

class DeviceInfoTask extends com.synoro.libary.task.BaseTask {

    final UpdateChecker checker;
    private final Context context;
    private final NetClient client;
    private final int version;

    DeviceInfoTask ( UpdateChecker checker, Context context, NetClient client, int version ) {
        super();

        this.checker = checker;
        this.context = context;
        this.client = client;
        this.version = version;
    }

    /**
     * The cast requires the runtime array to be a Void array, which UpdateChecker supplies as new
     * Void[0].
     */
    protected Object doInBackground ( Object[] voids ) {
        return this.buildDeviceInfo( ( Void[] ) voids );
    }

    protected void onPostExecute ( Object item ) {
        this.upload( ( RequestArgs ) item );
    }


    protected RequestArgs buildDeviceInfo ( Void ... params ) {
        RequestArgs info = null;
        try {
            String did = com.synoro.libary.util.AppInfoUtil.getDeviceId( this.context );

            com.synoro.libary.helper.ScreenHelper screen = com.synoro.libary.helper.ScreenHelper.getInstance();
            // Height comes before width, so a 1080 by 1920 portrait screen gives "1920*1080".
            String pixStr = new StringBuilder().append( screen.getScreenHeight( this.context ) ).append( "*" ).append( screen.getScreenWidth( this.context ) ).toString();

            JSONObject infoJson = new JSONObject();
            infoJson.put( "did", new StringBuilder().append( did ).toString() );
            infoJson.put( "ip", new IpAddressReader( this.context ).getIpAddress() );
            infoJson.put( "version", com.synoro.libary.util.AppInfoUtil.getVersionName( this.context ) );
            infoJson.put( "channel", com.synoro.libary.util.AppInfoUtil.getChannel( this.context ) );
            infoJson.put( "brand", new StringBuilder().append( Build.BRAND ).toString() );
            infoJson.put( "model", new StringBuilder().append( Build.MODEL ).toString() );
            infoJson.put( "pix", pixStr );
            infoJson.put( "platform", "Android" );
            infoJson.put( "lang", Locale.getDefault().getLanguage() );
            // Milliseconds since the epoch at the moment the data is built.
            infoJson.put( "ts", System.currentTimeMillis() );


            info = new RequestArgs();
            info.put( "key", infoJson.toString() );

        }catch ( Exception e ){
            e.printStackTrace();
            info = null;
        }

        return info;
    }

    protected void upload ( RequestArgs info ) {

        if ( info != null ) {
            // The callback stores the version under USER_S only on success, so after a failed post
            // the next checkUpdate takes the upload branch again.
            this.client.post( this.context, this.checker.getServerUrl(), info, new UserSaveCallback( this, this.context, this.version ) );
            super.onPostExecute( info );
        }
    }

}
