// Stand-in for the Tencent QQ SDK's listener of a sign-in, user info request or share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
