// Stand-in for the Sina Weibo SDK's share exception (obfuscated name), raised when sharing
// through the Weibo client app is not possible.
package com.sina.weibo.sdk.d;

public class e extends c {
	private static final long serialVersionUID = 1L;

	public e(String message) {
		super(message);
	}
}
