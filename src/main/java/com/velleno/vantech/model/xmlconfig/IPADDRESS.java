/*
 * Network interface settings held as thirteen string fields, each starting empty, with DHCP_ and
 * DNS_ prefixes grouping related values.
 */
package com.velleno.vantech.model.xmlconfig;

public class IPADDRESS {
	public String ID="";
	public String NetworkCardMode="";
	public String ipVersion="";
	public String ipAddress="";
	public String SubnetMask="";
	public String Gateway="";
	public String MacAddress="";
	public String IPAdaptive="";
	public String DHCP_Enable="";
	public String DHCP_Status="";
	public String DNS_Enable="";
	public String DNS_PrimaryDNS="";
	public String DNS_SecondaryDNS="";
}
