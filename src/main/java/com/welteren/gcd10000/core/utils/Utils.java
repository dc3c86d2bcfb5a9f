/*
 * Logging and byte helpers. showLog appends the stack trace of only the first Throwable passed.
 * intToByteArrayLittle puts the low byte first, so 0x01020304 gives 04 03 02 01.
 */
package com.welteren.gcd10000.core.utils;

import android.util.Log;

public class Utils {

	/** 按日志级别输出 */
	public static void showLog(int level, String tag, String msg, Throwable... tr) {
		Throwable t = tr != null && tr.length > 0 ? tr[0] : null;
		Log.println(level, tag, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
	}

	/** int 转小端字节序 */
	public static byte[] intToByteArrayLittle(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}
}
