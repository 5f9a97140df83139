// Plain stand-in for the Facebook share service: the invite dialog can never be shown here.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	public static boolean canShow() {
		return false;
	}

	public static void show(Fragment fragment, AppInviteContent content) {
		Log.d("AppInviteDialog", "Invite not shown (stand-in): " + content);
	}
}
