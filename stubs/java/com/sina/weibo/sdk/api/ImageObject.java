// Stand-in for the Sina Weibo SDK's picture part of a share message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	private Bitmap image;

	/** Sets the picture. */
	public void b(Bitmap bitmap) {
		image = bitmap;
	}
}
