/*
 * Serializable value for one channel in the preview list: device id, channel number, play flag,
 * name, nickname and the device's channel count. All are set in a constructor and read only
 * through getters.
 */
package com.velleno.vantech.model;

import java.io.Serializable;

/**
 * 预览列表中的一个通道
 */
public class ChannelInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String did;
	private int channel;
	private boolean play;
	private String name;
	private String nickName;
	private int channelSize;

	public ChannelInfo(String did, int channel, boolean play, String name, String nickName, int channelSize) {
		this.did = did;
		this.channel = channel;
		this.play = play;
		this.name = name;
		this.nickName = nickName;
		this.channelSize = channelSize;
	}

	/** 预览保存的通道: play 为保存时是否在播放 (第三个参数各处都为 false, 不读取) */
	public ChannelInfo(String did, int channel, boolean checked, String name, String nickName, int channelSize, boolean play) {
		// The checked argument is dropped; only the last parameter, play, is stored.
		this(did, channel, play, name, nickName, channelSize);
	}

	public String getDid() {
		return did;
	}

	public int getChannel() {
		return channel;
	}

	public boolean isPlay() {
		return play;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public int getChannelSize() {
		return channelSize;
	}
}
