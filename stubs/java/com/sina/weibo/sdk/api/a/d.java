// Stand-in for the Sina Weibo SDK's answer of the Weibo client app to a share (obfuscated name).
package com.sina.weibo.sdk.api.a;

public class d {
	/** 0 done, 1 cancelled, 2 failed. */
	public int b;
	/** The error text. */
	public String c;
}
