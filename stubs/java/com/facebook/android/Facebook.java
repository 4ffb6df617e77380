/*
 * Stand-in for the Facebook SDK's Facebook class, a sign-in service that is not had here.
 * authorize signs in at once on this machine with a new token; dialog logs its action and
 * parameters under the tag Facebook and completes with an empty result, as nobody is on the
 * other side.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.UUID;

public class Facebook {
	private static final String TAG = "Facebook";
	/** How long a sign-in on this machine stays valid: 60 days. */
	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** A token whose expiry is 0 (none) or still ahead. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Log.i(TAG, "authorize(" + Arrays.toString(permissions) + ")");
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		StringBuilder text = new StringBuilder();
		for (String key : new TreeSet<String>(parameters.keySet()))
			text.append(", ").append(key).append('=').append(parameters.get(key));
		Log.i(TAG, "dialog(" + action + text + ")");
		listener.onComplete(new Bundle());
	}

	/** No login screen is shown here, so there is nothing to return from. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "authorizeCallback(" + requestCode + ", " + resultCode + ")");
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
