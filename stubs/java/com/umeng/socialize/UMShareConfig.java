// Stands in for the Umeng social SDK (sign-in service, not served): the sign-in options.
package com.umeng.socialize;

public class UMShareConfig {
	boolean needAuthOnGetUserInfo;

	public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
		needAuthOnGetUserInfo = need;
		return this;
	}
}
