package com.welteren.core.utils;

import android.content.Context;

public class PublicFunction {

	/** 从 offset 处读取小端 int */
	public static int byteToInt(byte[] data, int offset) {
		return getLong(data, offset, offset + 3);
	}

	/** 读取 data[start..end] (含 end) 的小端整数 */
	public static int getLong(byte[] data, int start, int end) {
		int value = 0;
		for (int i = end; i >= start; i--) {
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}

	/** dp 换算成像素 (四舍五入) */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
