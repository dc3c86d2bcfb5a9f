// Stands in for the Umeng social SDK (sign-in service, not served): the platforms the login screen offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, TWITTER
}
