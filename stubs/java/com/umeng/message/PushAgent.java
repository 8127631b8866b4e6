// Stand-in for the Umeng push SDK. There is no push service: enabling does nothing and no alias
// is ever registered, so removing one always succeeds.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public boolean removeAlias(String alias, String type) {
		return true;
	}
}
