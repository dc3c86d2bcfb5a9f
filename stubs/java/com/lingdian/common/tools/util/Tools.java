package com.lingdian.common.tools.util;

/**
 * Stand-in for the unserved lingdian common tools library: only the member the project calls.
 */
public class Tools {

	/** null, empty or blank text counts as empty */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
