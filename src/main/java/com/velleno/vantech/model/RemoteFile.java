/*
 * Recording time range with start and end fixed at construction and only getters.
 */
package com.velleno.vantech.model;

/**
 * 设备上的一段录像: 开始与结束时间 (毫秒)
 */
public class RemoteFile {
	private long startT;
	private long endT;

	public RemoteFile(long startT, long endT) {
		this.startT = startT;
		this.endT = endT;
	}

	public long getStartT() {
		return startT;
	}

	public long getEndT() {
		return endT;
	}
}
