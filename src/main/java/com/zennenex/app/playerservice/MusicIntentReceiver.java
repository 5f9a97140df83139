package com.zennenex.app.playerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the widget's TOGGLE_PLAYBACK, NEXT and PREVIOUS broadcasts to MusicService with the
 * same action.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String pkg = context.getPackageName();
		if ((pkg + ".action.TOGGLE_PLAYBACK").equals(action) || (pkg + ".action.NEXT").equals(action)
				|| (pkg + ".action.PREVIOUS").equals(action)) {
			Intent mIntent = new Intent(context, MusicService.class);
			mIntent.setAction(action);
			context.startService(mIntent);
		}
	}
}
