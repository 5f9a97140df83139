package com.zennenex.app.dataMng;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.zennenex.app.object.AdObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

/**
 * Holds the native ad of the list rows (settings' cellBanner) and the gift-box native ad
 * (settings' giftBoxBanner). When the row ad loads or fails, it broadcasts
 * pkg + ".action.ACTION_NATIVE_AD" with boolean extra "KEY_IS_LOADED".
 */
public class NativeAdsMng {

	public static final String TAG = NativeAdsMng.class.getSimpleName();

	private static NativeAdsMng nativeAdsMng;

	private NativeAd mNativeAd;

	private NativeAd mNativeAdGiftBox;

	public static NativeAdsMng getInstance() {
		if (nativeAdsMng == null) {
			nativeAdsMng = new NativeAdsMng();
		}
		return nativeAdsMng;
	}

	private NativeAdsMng() {
		super();
	}

	/**
	 * No ads for premium users, nor without settings or a placement id.
	 */
	public void startLoadAd(Context mContext) {
		final Context mAppContext = mContext.getApplicationContext();
		if (SettingManager.getFullPremium(mAppContext)) {
			return;
		}
		SettingObject mSettingObject = TotalDataManager.getInstance().getSettingObject();
		if (mSettingObject == null) {
			return;
		}
		AdObject mCellBanner = mSettingObject.getCellBanner();
		if (mCellBanner != null && !StringUtils.isEmptyString(mCellBanner.getId())) {
			if (mNativeAd != null) {
				mNativeAd.destroy();
			}
			mNativeAd = new NativeAd(mAppContext, mCellBanner.getId());
			mNativeAd.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					DBLog.d(TAG, "==========>native ad error");
					sendBroadcastNativeAd(mAppContext, false);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					sendBroadcastNativeAd(mAppContext, true);
				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});
			mNativeAd.loadAd();
		}
		AdObject mGiftBoxBanner = mSettingObject.getGiftBoxBanner();
		if (mGiftBoxBanner != null && !StringUtils.isEmptyString(mGiftBoxBanner.getId())) {
			if (mNativeAdGiftBox != null) {
				mNativeAdGiftBox.destroy();
			}
			mNativeAdGiftBox = new NativeAd(mAppContext, mGiftBoxBanner.getId());
			mNativeAdGiftBox.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					DBLog.d(TAG, "==========>gift box native ad error");
				}

				@Override
				public void onAdLoaded(Ad ad) {
				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});
			mNativeAdGiftBox.loadAd();
		}
	}

	private void sendBroadcastNativeAd(Context mContext, boolean isLoaded) {
		Intent mIntent = new Intent(mContext.getPackageName() + ".action.ACTION_NATIVE_AD");
		mIntent.putExtra("KEY_IS_LOADED", isLoaded);
		mContext.sendBroadcast(mIntent);
	}

	/**
	 * May be null or not loaded yet; callers check isAdLoaded().
	 */
	public NativeAd getNativeAd() {
		return mNativeAd;
	}

	/**
	 * Only a loaded gift-box ad; null otherwise.
	 */
	public NativeAd getNativeAdGiftBox() {
		if (mNativeAdGiftBox != null && mNativeAdGiftBox.isAdLoaded()) {
			return mNativeAdGiftBox;
		}
		return null;
	}
}
