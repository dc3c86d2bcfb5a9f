/*
 * An immutable serializable record of one network card's type string, set once in the constructor
 * and read through getType.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 一块网卡, type 为 "wire" 或 "wireless"
 */
public class NetworkVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String type;

	public NetworkVO(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
