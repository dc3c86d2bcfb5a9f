/*
 * Serializable device record that mixes public fields with getter and setter pairs. Its only logic
 * is a per-channel bitmask in channelUsed, set and tested by channel number. It starts with one
 * channel and validPwd true.
 */
package com.velleno.vantech.model;

import java.io.Serializable;

/**
 * 一台设备 (本地或云端), FList 按 did 保存
 */
public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public, and also reached through getDid and setDid; both paths touch this same field.
	 */
	public String DID;
	/** p6s--- 设备去掉协议前缀后的 host:port */
	public String didByProtocol;
	private String nickName;
	private String userName;
	private String passWord;
	/** 在线状态: 1 在线, 其它为连接结果码 */
	private int status;
	private boolean tooManyClient;
	/**
	 * Stays 1 until setChannelSize is called.
	 */
	private int channelSize = 1;
	private String devType;
	private boolean openMask;
	/** 每一位表示一个通道是否已在预览中使用 */
	private long channelUsed;
	/** 录像机上正在设置的通道 (摄像机为 0) */
	private int channelIndex;
	public boolean validPwd = true;
	public boolean isAPDevice = false;
	public boolean isDoubleIrcut = false;

	public String getDid() {
		return DID;
	}

	public void setDid(String did) {
		this.DID = did;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTooManyClient(boolean tooManyClient) {
		this.tooManyClient = tooManyClient;
	}

	public int getChannelSize() {
		return channelSize;
	}

	public void setChannelSize(int channelSize) {
		this.channelSize = channelSize;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public boolean isOpenMask() {
		return openMask;
	}

	public void setOpenMask(boolean openMask) {
		this.openMask = openMask;
	}

	public boolean isChannelUsed(int channel) {
		// Tests bit number channel; for example, channel 2 checks mask 4. The shift is on a long,
		// so only channels 0 to 63 get distinct bits.
		return (channelUsed & (1L << channel)) != 0;
	}

	public void setChannelUsed(int channel, boolean isUsed) {
		// Setting ORs in the bit and clearing ANDs with its complement, so other channels keep
		// their bits; for example, 0b101 with channel 2 cleared becomes 0b001.
		if (isUsed) {
			channelUsed |= 1L << channel;
		} else {
			channelUsed &= ~(1L << channel);
		}
	}

	public int getChannelIndex() {
		return channelIndex;
	}
}
