// Stand-in for the Sina Weibo SDK's exception under its obfuscated name: the same exception as
// exception.WeiboException.
package com.sina.weibo.sdk.d;

import com.sina.weibo.sdk.exception.WeiboException;

public class c extends WeiboException {
	private static final long serialVersionUID = 1L;

	public c(String message) {
		super(message);
	}
}
