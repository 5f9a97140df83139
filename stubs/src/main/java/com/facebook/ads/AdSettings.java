// Plain stand-in for the Facebook ad network: settings (nothing to set).
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
	public static void addTestDevice(String deviceHash) {
		Log.d("AdSettings", "test device " + deviceHash);
	}
}
