// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

	public static String convertDateToString(Date mDate, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(mDate);
	}
}
