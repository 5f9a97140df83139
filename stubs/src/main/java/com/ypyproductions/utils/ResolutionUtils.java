// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ResolutionUtils {

	/** {width, height} of the screen in pixels. */
	public static int[] getDeviceResolution(Context mContext) {
		DisplayMetrics mMetrics = mContext.getResources().getDisplayMetrics();
		return new int[] { mMetrics.widthPixels, mMetrics.heightPixels };
	}
}
