/*
 * Serializable firmware entry whose string fields all start as an empty string, so none is null
 * until it is assigned.
 */
package com.velleno.vantech.model.xmlconfig;

/**
 * 云端固件列表中的一个固件
 */
public class UPDATE_FIRMWARE implements java.io.Serializable {
	public String Name = "";
	public String Version = "";
	public String TotalSize = "";
	public String Desc = "";
	public String langEn = "";
	public String langCn = "";
}
