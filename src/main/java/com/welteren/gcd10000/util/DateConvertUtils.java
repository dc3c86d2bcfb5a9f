/*
 * Formats a date with a new SimpleDateFormat on each call, using the default locale and time zone.
 */
package com.welteren.gcd10000.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConvertUtils {

	/** 按给定格式把日期转成字符串 */
	public static String convertDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
