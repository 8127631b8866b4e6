// Stand-in for the WeChat SDK's share request (to a friend or to the timeline).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		boolean checkArgs() {
			// Only presence is checked here, while the WeChat SDK also checks the message's own
			// fields, such as the thumbnail's size.
			return message != null && message.mediaObject != null;
		}

		/** The scene, the message's title and its web page's address. */
		@Override
		public String toString() {
			String page = message != null && message.mediaObject instanceof WXWebpageObject
					? ((WXWebpageObject) message.mediaObject).webpageUrl : "";
			return (scene == WXSceneTimeline ? "timeline" : "session") + "\n" + (message == null ? "" : message.title)
					+ "\n" + page;
		}
	}
}
