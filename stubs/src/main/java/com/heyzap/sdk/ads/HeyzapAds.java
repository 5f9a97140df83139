// Plain stand-in for the Heyzap ad network: start only logs; the listener types.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class HeyzapAds {

	public interface BannerListener {
		void onAdError(BannerAdView bannerAdView, BannerError bannerError);

		void onAdLoaded(BannerAdView bannerAdView);

		void onAdClicked(BannerAdView bannerAdView);
	}

	public interface OnStatusListener {
		void onShow(String tag);

		void onHide(String tag);

		void onFailedToShow(String tag);

		void onFailedToFetch(String tag);

		void onClick(String tag);

		void onAvailable(String tag);

		void onAudioStarted();

		void onAudioFinished();
	}

	/** A banner load error (the stand-in never fails). */
	public static class BannerError {
		private final String mErrorMessage;

		public BannerError(String errorMessage) {
			mErrorMessage = errorMessage;
		}

		public String getErrorMessage() {
			return mErrorMessage;
		}
	}

	public static void start(String publisherId, Activity activity) {
		Log.d("HeyzapAds", "start (stand-in)");
	}
}
