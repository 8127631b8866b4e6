// Stand-in for the Tencent QQ SDK's share to Qzone. There is no QQ client: a share with its
// link (targetUrl, which the SDK requires) is logged under the tag QzoneShare and reports completion to
// the listener, one without fails; on the main thread (as QQShare).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;

public class QzoneShare {

	public QzoneShare(Context context, QQToken token) {
	}

	/** Shares title, summary, targetUrl and imageUrl (a list) from params. */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		QQShare.share("QzoneShare", params, listener);
	}
}
