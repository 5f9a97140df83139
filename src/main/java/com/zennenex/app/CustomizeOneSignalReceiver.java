package com.zennenex.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zennenex.app.gcm.GcmIntentService;

/**
 * Receives com.google.android.c2dm.intent.RECEIVE and hands the push, with its action and extras,
 * to GcmIntentService under a wake lock; GcmIntentService releases it with completeWakefulIntent.
 */
public class CustomizeOneSignalReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName mComponent = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(mComponent));
		setResultCode(Activity.RESULT_OK);
	}
}
