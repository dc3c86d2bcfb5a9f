package com.welteren.erp.constants;

/**
 * 账号服务器的接入参数
 */
public class ErpConstants {

	/** 放在账号接口路径末尾的应用标识 */
	public static final String WELTEREN_APPKEY = "vantech";
	/** 登录时上报的厂商标识 */
	public static final String WELTEREN_MID = "vantech";
	/** 账号服务器的 Digest 认证; null 表示不认证 */
	public static final String WELTEREN_USERNAME = null;
	public static final String WELTEREN_PASSWORD = null;
}
