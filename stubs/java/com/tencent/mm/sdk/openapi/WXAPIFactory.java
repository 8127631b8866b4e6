// Stand-in for the WeChat SDK's factory of its API. There is no WeChat client: a registered app's
// well-formed share request is taken as done (logged under the tag WXAPI), since the app awaits
// no answer to it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || req == null || !req.checkArgs()) {
					return false;
				}
				// The WeChat SDK would hand the request to the WeChat app; here it only logs it.
				Log.i("WXAPI", "share sent: " + req);
				return true;
			}
		};
	}
}
