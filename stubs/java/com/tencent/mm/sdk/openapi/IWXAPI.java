// Stand-in for the WeChat SDK's API to the WeChat client app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Sends a request; true when it was handed on. */
	boolean sendReq(BaseReq req);
}
