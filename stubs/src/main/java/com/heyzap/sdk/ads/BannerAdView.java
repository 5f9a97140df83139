// Plain stand-in for the Heyzap ad network: a banner that shows a few fixed words and reports loaded.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class BannerAdView extends TextView {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private HeyzapAds.BannerListener mBannerListener;

	public BannerAdView(Activity activity) {
		super(activity);
	}

	public void setBannerListener(HeyzapAds.BannerListener bannerListener) {
		mBannerListener = bannerListener;
	}

	/** Shows the placeholder at once and reports it loaded on the main thread. */
	public void load() {
		setText("Sample ad - An ad stand-in");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mBannerListener != null) {
					mBannerListener.onAdLoaded(BannerAdView.this);
				}
			}
		});
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
