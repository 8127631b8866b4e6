// Stand-in for the Sina Weibo SDK's text part of a share message.
package com.sina.weibo.sdk.api;

public class TextObject {
	/** The text. */
	public String n;
}
