// Stand-in for the QQ SDK (com.tencent.tauth): the app's listener for the answer to a QQ/Qzone request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
