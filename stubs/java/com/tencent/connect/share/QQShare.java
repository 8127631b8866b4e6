// Stand-in for the Tencent QQ SDK's share to QQ friends. There is no QQ client: a share with its
// link (targetUrl, which the SDK requires) is logged under the tag QQShare and reports completion to
// the listener, one without fails; on the main thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.LocalIdentity;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {

	public QQShare(Context context, QQToken token) {
	}

	/** Shares title, summary, targetUrl and imageUrl from params. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("QQShare", params, listener);
	}

	/** A share's link logged under tag, then completion (or, without a link, an error) on the main thread. */
	static void share(String tag, Bundle params, final IUiListener listener) {
		final String link = params.getString("targetUrl");
		if (!TextUtils.isEmpty(link)) {
			Log.i(tag, params.getString("title") + "\n" + params.getString("summary") + "\n" + link);
		}
		LocalIdentity.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(link)) {
					listener.onError(new UiError(-6, "targetUrl is required", null));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
