// Stand-in for the Umeng feedback SDK: there is no feedback screen, opening it does nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	/** Opens the feedback screen. */
	public void f() {
	}
}
