// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.utils;

public class StringUtils {

	/** True for null and for "". */
	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/** True when every character is a digit, so also for "" (a name or email with no letters); false for null. */
	public static boolean isNumber(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
