package com.welteren.core.utils;

import java.util.regex.Pattern;

public class ValidateUtil {

	/** true when the whole text matches the regular expression */
	public static boolean check(String regex, String text) {
		return text != null && Pattern.matches(regex, text);
	}
}
