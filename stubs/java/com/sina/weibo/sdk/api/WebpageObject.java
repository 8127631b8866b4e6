// Stand-in for the Sina Weibo SDK's web page part of a share message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	/** Identifier. */
	public String j;
	/** Title. */
	public String k;
	/** Description. */
	public String l;
	/** The page's URL. */
	public String h;
	/** Default text. */
	public String o;
	private Bitmap thumbnail;

	/** Sets the thumbnail. */
	public void a(Bitmap bitmap) {
		thumbnail = bitmap;
	}
}
