// Plain stand-in for the Heyzap ad network: display only logs the placeholder and reports it shown.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	private static HeyzapAds.OnStatusListener sOnStatusListener;

	/** Logs the placeholder and reports onShow on the main thread, to the listener set by then. */
	public static void display(Activity activity) {
		Log.d("InterstitialAd", "display: Sample ad (stand-in)");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sOnStatusListener != null) {
					sOnStatusListener.onShow("default");
				}
			}
		});
	}

	public static void setOnStatusListener(HeyzapAds.OnStatusListener onStatusListener) {
		sOnStatusListener = onStatusListener;
	}
}
