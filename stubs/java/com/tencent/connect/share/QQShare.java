// Stand-in for the Tencent QQ SDK's share to QQ friends. There is no QQ client: a share reports
// completion to the listener at once, on the main thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.LocalIdentity;
import com.tencent.tauth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {

	public QQShare(Context context, QQToken token) {
	}

	/** Shares title, summary, targetUrl and imageUrl from params. */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		LocalIdentity.post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
