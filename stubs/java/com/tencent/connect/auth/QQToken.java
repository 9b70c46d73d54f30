// Stand-in for the QQ SDK (com.tencent.connect.auth.QQToken): the app id / sign-in state of a Tencent instance.
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
