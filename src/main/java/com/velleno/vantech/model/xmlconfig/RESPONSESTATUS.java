/*
 * Holds a request URL and a status code as strings, both starting empty.
 */
package com.velleno.vantech.model.xmlconfig;

public class RESPONSESTATUS {
	public String requestURL ="";
	public String statusCode="";
}
