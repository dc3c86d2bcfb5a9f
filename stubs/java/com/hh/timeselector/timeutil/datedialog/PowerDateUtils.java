package com.hh.timeselector.timeutil.datedialog;

/**
 * Stand-in for the unserved timeselector library's date helpers: only the member the project calls.
 */
public class PowerDateUtils {

	/** "HH:mm" of an hour and a minute. */
	public static String getDateStr(int hour, int minute) {
		return String.format("%02d:%02d", hour, minute);
	}
}
