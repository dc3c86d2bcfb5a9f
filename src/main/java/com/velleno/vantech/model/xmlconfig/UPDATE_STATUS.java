/*
 * Download progress fields, each starting as an empty string rather than null.
 */
package com.velleno.vantech.model.xmlconfig;

/**
 * 固件下载状态
 */
public class UPDATE_STATUS {
	public String Status = "";
	public String TotalSize = "";
	public String SentSize = "";
	public String Passport = "";
}
