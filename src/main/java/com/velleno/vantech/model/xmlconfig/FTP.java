/*
 * Plain holder of FTP settings: an enable flag starting false and eight string fields starting
 * empty.
 */
package com.velleno.vantech.model.xmlconfig;

public class FTP {

	public boolean enable=false;
	public String userName="";
	public String pwd="";
	public String server="";
	public String port="";
	public String contentMask="";
	public String mode="";
	public String file="";
	public String status="";
}
