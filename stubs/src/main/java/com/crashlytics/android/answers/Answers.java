// Plain stand-in for Crashlytics Answers: writes each event to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

	private static final Answers sInstance = new Answers();

	public static Answers getInstance() {
		return sInstance;
	}

	public void logPurchase(PurchaseEvent event) {
		Log.d("Answers", String.valueOf(event));
	}
}
