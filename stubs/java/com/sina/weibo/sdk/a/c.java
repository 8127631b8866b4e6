// Stand-in for the Sina Weibo SDK's listener of an authorisation (obfuscated name), used by the
// auth dialog before a share.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {
	void onWeiboException(com.sina.weibo.sdk.d.c e);

	void onComplete(Bundle values);

	void onCancel();
}
