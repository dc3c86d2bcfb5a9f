/*
 * A plain serializable holder with public fields. model and firmware default to null, and
 * channelNum defaults to 0.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * videonetclient 设备信息
 */
public class DeviceInfoVO implements Serializable {
	private static final long serialVersionUID = 1L;
	public String model, firmware;
	public int channelNum;
}
