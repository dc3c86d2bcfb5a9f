package com.velleno.vantech.model.xmlconfig;

/**
 * Three string fields with no initializers, so they are null by default, which getTimeXml writes
 * into a Time element.
 */
public class TIME {
	public String DateTimeFormat;
	public String TimeFormat;
	public String SystemTime;
}
