/*
 * Mutable state of one preview window. It holds the device channel being played, its names,
 * channel count, play, record and quality state, and the Monitor at that position. getDeviceInfo
 * looks the device up in FList by did on each call instead of storing it. clear resets the device
 * fields to empty defaults but keeps position and monitor, so the window can be reused.
 */
package com.velleno.vantech.model;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;

/**
 * 预览窗口: 窗口位置上播放的设备通道 (did 为空表示空窗口) 与它的 Monitor
 */
public class MonitorInfo {
	private String did;
	private int channel;
	private String name;
	private int position;
	private String nickName;
	private int channelSize = 1;
	private boolean playing;
	private boolean recording;
	/** 清晰度: 打开码流时用的 5 (流畅), 设备回报后更新 */
	private int quality = 5;
	public boolean isOffLine = false;
	/**
	 * Public, and not touched by clear, so the window keeps its Monitor after the device is
	 * removed.
	 */
	public Monitor monitor;

	public MonitorInfo(String did, int channel, String name, int position) {
		this.did = did;
		this.channel = channel;
		this.name = name;
		this.position = position;
		// Set to an empty string so this constructor never leaves nickName null; channelSize keeps
		// its default of 1.
		this.nickName = "";
	}

	public MonitorInfo(String did, int channel, String name, int position, String nickName, int channelSize) {
		// Chains to the four-argument constructor, then overwrites its empty nickname and channel
		// count of 1.
		this(did, channel, name, position);
		this.nickName = nickName;
		this.channelSize = channelSize;
	}

	public MonitorInfo(String did, int channel, String name, int position, String nickName, int channelSize,
			boolean playing) {
		this(did, channel, name, position, nickName, channelSize);
		this.playing = playing;
	}

	/** 清空窗口上的设备, 位置和 Monitor 保留 */
	public void clear() {
		// An empty did and a channel of -1 mark the window as empty; the remaining fields go back
		// to their defaults, for example quality to 5.
		did = "";
		channel = -1;
		name = "";
		nickName = "";
		channelSize = 1;
		playing = false;
		recording = false;
		quality = 5;
		isOffLine = false;
	}

	public DeviceInfo getDeviceInfo() {
		// Looked up on every call, so the result follows FList's current entry; after clear the
		// lookup uses an empty id.
		return FList.getInstance().getDeviceInfoById(did);
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getChannelSize() {
		return channelSize;
	}

	public void setChannelSize(int channelSize) {
		this.channelSize = channelSize;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
