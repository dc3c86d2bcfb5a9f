/*
 * Hashes the UTF-8 bytes of text with MD5 into 32 lowercase hex characters. Each digest byte
 * becomes two digits, so byte 10 becomes 0a.
 */
package com.welteren.core.utils;

import java.security.MessageDigest;

public class PwdPolicyUtils {

	/** 小写十六进制的 MD5, 出错时返回空串 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
