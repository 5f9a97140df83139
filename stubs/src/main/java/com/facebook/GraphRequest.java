// Plain stand-in for the Facebook sign-in service: Graph API requests are not sent (no network, no account).
package com.facebook;

import android.util.Log;

import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest();
	}

	/** Only logs; the callback is not called. */
	public void executeAsync() {
		Log.d("GraphRequest", "Graph request not sent (stand-in)");
	}
}
