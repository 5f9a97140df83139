// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.utils;

import android.app.Activity;
import android.content.Intent;

public class DirectionUtils {

	/** Starts the intent with the two transition animations and finishes the caller when asked. */
	public static void changeActivity(Activity mActivity, int enterAnim, int exitAnim, boolean isFinish, Intent mIntent) {
		mActivity.startActivity(mIntent);
		mActivity.overridePendingTransition(enterAnim, exitAnim);
		if (isFinish) {
			mActivity.finish();
		}
	}
}
