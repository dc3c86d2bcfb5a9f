/*
 * A serializable record of one scanned access point. ssid and signal are fixed at construction,
 * while selected and savePassword are mutable flags that start as false.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 设备扫描到的一个 Wi-Fi 热点
 */
public class APListVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ssid;
	/** 信号强度 0-100 */
	private String signal;
	private boolean selected;
	private boolean savePassword;

	/**
	 * signal stays a String here, so the 0-100 value needs parsing before any numeric comparison.
	 */
	public APListVO(String ssid, String signal) {
		this.ssid = ssid;
		this.signal = signal;
	}

	public String getSsid() {
		return ssid;
	}

	public String getSignal() {
		return signal;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}
}
