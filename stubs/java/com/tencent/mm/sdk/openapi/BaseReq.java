// Stand-in for the WeChat SDK's request to the WeChat client app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	/** Whether the request holds what the WeChat client app needs. */
	abstract boolean checkArgs();
}
