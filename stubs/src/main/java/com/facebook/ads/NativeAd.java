// Plain stand-in for the Facebook ad network: a native ad with a few fixed words and no image.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

	/** An ad image; the stand-in has none. */
	public static class Image {
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;
	private boolean isLoaded;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/** Loads the placeholder and reports it on the main thread. */
	public void loadAd() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				isLoaded = true;
				if (mAdListener != null) {
					mAdListener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return isLoaded;
	}

	public String getAdTitle() {
		return "Sample ad";
	}

	public String getAdBody() {
		return "An ad stand-in";
	}

	public String getAdCallToAction() {
		return "Open";
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	public Image getAdChoicesIcon() {
		return null;
	}

	/** No image: does nothing. */
	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
	}

	public void registerViewForInteraction(View view) {
		Log.d("NativeAd", "shown: Sample ad (stand-in)");
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		isLoaded = false;
	}
}
