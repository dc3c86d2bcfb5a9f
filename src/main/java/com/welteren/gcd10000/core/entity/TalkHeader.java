/*
 * Builds one outgoing talk packet: a RealMediaHeader.LEN_HEAD-byte header written in
 * little-endian, followed by the first size bytes of audio.
 */
package com.welteren.gcd10000.core.entity;

import com.welteren.gcd10000.core.utils.Utils;

/**
 * 对讲音频帧头: 与码流相同的32字节媒体头 (G711U 音频帧), 后接音频数据
 */
public class TalkHeader {
	private int frameno = 0;

	public byte[] getData(byte[] audio, int size) {
		byte[] datas = new byte[RealMediaHeader.LEN_HEAD + size];
		System.arraycopy(Utils.intToByteArrayLittle(0xFF0001A5), 0, datas, 0, 4);
		System.arraycopy(Utils.intToByteArrayLittle(8), 0, datas, 4, 4);
		// Each instance numbers its packets 0, 1, 2 in call order. The counter is not
		// synchronized.
		System.arraycopy(Utils.intToByteArrayLittle(frameno++), 0, datas, 8, 4);
		datas[15] = (byte) 137;
		long now = System.currentTimeMillis();
		// The current time is split into whole seconds and leftover milliseconds. For example,
		// 1700000000123 ms gives 1700000000 and 123.
		System.arraycopy(Utils.intToByteArrayLittle((int) (now / 1000)), 0, datas, 16, 4);
		System.arraycopy(Utils.intToByteArrayLittle((int) (now % 1000)), 0, datas, 20, 4);
		System.arraycopy(Utils.intToByteArrayLittle(size), 0, datas, 28, 4);
		System.arraycopy(audio, 0, datas, RealMediaHeader.LEN_HEAD, size);
		return datas;
	}
}
