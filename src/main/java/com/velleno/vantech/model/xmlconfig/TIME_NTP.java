package com.velleno.vantech.model.xmlconfig;

/**
 * NTP settings written by getTimeNTPXml; Enable starts as "false" and the others start empty.
 */
public class TIME_NTP {
	public String Enable="false";
	public String ServerName="";
	public String TimeZone="";
	public String TimeSyncInterval="";
}
