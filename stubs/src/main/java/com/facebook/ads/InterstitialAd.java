// Plain stand-in for the Facebook ad network: an interstitial that loads at once; showing it only logs.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener mAdListener;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener adListener) {
		mAdListener = adListener;
	}

	/** Reports the placeholder loaded on the main thread. */
	public void loadAd() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdLoaded(InterstitialAd.this);
				}
			}
		});
	}

	public void show() {
		Log.d("InterstitialAd", "show: Sample ad (stand-in)");
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
