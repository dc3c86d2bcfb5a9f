/*
 * Upgrade result fields, each starting as an empty string rather than null.
 */
package com.velleno.vantech.model.xmlconfig;

/**
 * 固件升级结果
 */
public class UPDATE_RESULT {
	public String Status = "";
	public String Passport = "";
	public String FirmwareName = "";
}
