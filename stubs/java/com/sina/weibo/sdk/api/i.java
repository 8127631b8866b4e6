// Stand-in for the Sina Weibo SDK's share message with several parts (obfuscated name).
package com.sina.weibo.sdk.api;

public class i {
	public TextObject a;
	public ImageObject b;
	public WebpageObject c_3;
}
