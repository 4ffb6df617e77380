/*
 * Stand-in for the GameCircle SDK's client, a game service that is not had here: initialize
 * returns the client and reports the service ready afterwards on the main thread, as nothing
 * needs to be signed in to on this machine.
 */
package com.amazon.ags.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
	private static final String TAG = "AmazonGamesClient";

	public static AmazonGamesClient initialize(Application application, final AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features) {
		Log.i(TAG, "initialize(" + features + ")");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onServiceReady();
			}
		});
		return new AmazonGamesClient();
	}

	public void initializeJni() {
		Log.i(TAG, "initializeJni()");
	}
}
