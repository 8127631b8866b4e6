/*
 * Application subclass that creates one NetClient on the first getClient call and returns that
 * same instance on every later call.
 */
package com.synoro.libary.activity;

import android.app.Application;

import com.synoro.libary.http.NetClient;

public class AbstractApplication extends Application {

	protected NetClient client;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
    }
	
	public NetClient getClient(){
		if( null == client ){
			client = new NetClient();
		}
		
		return client;
	}
	
	
}
