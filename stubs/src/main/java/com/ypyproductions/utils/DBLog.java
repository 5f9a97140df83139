// Replacement of the ypyproductions helper library (not served by any registry): debug logging.
package com.ypyproductions.utils;

import android.util.Log;

public class DBLog {

	private static boolean isDebug = true;

	public static void setDebug(boolean debug) {
		isDebug = debug;
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
