// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;

/**
 * Static helpers that read device, network, package and storage facts through Android system
 * services and Build fields, with no shared state. The network, version, keyboard, carrier and
 * hash helpers return null or false, or do nothing, when a service or value is missing or a lookup
 * fails.
 */
public class ApplicationUtils {

	public static boolean isOnline(Context mContext) {
		NetworkInfo mInfo = getConnectionType(mContext);
		return mInfo != null && mInfo.isConnected();
	}

	/** The active network, or null when there is none. */
	public static NetworkInfo getConnectionType(Context mContext) {
		ConnectivityManager mManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return mManager != null ? mManager.getActiveNetworkInfo() : null;
	}

	public static String getVersionName(Context mContext) {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean hasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void hiddenVirtualKeyboard(Context mContext, View mView) {
		InputMethodManager mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mImm != null) {
			mImm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		}
	}

	public static String getCarierName(Context mContext) {
		TelephonyManager mManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return mManager != null ? mManager.getNetworkOperatorName() : null;
	}

	public static String getAndroidVersion(Context mContext) {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** Base64 SHA-1 of the app's first signing certificate, or null when it cannot be read. */
	@SuppressWarnings("deprecation")
	public static String getHashKey(Context mContext) {
		try {
			PackageInfo mInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (mInfo.signatures == null) {
				return null;
			}
			for (Signature mSignature : mInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(mSignature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
