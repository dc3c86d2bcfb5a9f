/*
 * A mutable serializable holder of address fields kept as strings, plus dhcp, which defaults to
 * false.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * videonetclient 网络配置
 */
public class NetcfcVO implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ip, mask, gateway, mac;
	public boolean dhcp;
}
