/*
 * Holds an id and a uuid string, both starting empty.
 */
package com.velleno.vantech.model.xmlconfig;

public class P2PV2 {
	public String id="";
	public String uuid="";
}
