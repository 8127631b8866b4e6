// Stand-in for the Sina Weibo SDK's share request to the Weibo client app (obfuscated name).
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.i;

public class n {
	/** Transaction id. */
	public String a;
	/** The message. */
	public i c;
}
