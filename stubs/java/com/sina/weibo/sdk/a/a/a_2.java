// Stand-in for the Sina Weibo SDK's web authorisation dialog (obfuscated name). No dialog is shown:
// authorising answers at once with the local identity (see LocalIdentity), on the main thread.
package com.sina.weibo.sdk.a.a;

import android.content.Context;

import com.sina.weibo.sdk.LocalIdentity;
import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;

public class a_2 {
	public a_2(Context context, b auth) {
	}

	/** Authorises. */
	public void a(final c listener) {
		LocalIdentity.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(LocalIdentity.authValues());
			}
		});
	}
}
