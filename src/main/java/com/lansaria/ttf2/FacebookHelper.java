package com.lansaria.ttf2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook session of TapTheFrog2Activity: posts to the feed and invites friends, signing in
 * first when the session is not valid. The static entry points, called from native code through
 * NativeBridge, act on the most recently created helper.
 */
public class FacebookHelper {
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ACCESS_EXPIRES = "access_expires";

	private static FacebookHelper instance = null;

	private final Activity activity;
	private final SharedPreferences prefs;
	private final Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	/**
	 * Restores the session saved in the preferences, then the one in savedInstanceState, if any.
	 */
	public FacebookHelper(Activity activity, SharedPreferences prefs, Bundle savedInstanceState) {
		instance = this;
		this.activity = activity;
		this.prefs = prefs;
		restore(prefs.getString(ACCESS_TOKEN, null), prefs.getLong(ACCESS_EXPIRES, 0));
		if (savedInstanceState != null) {
			restore(savedInstanceState.getString(ACCESS_TOKEN), savedInstanceState.getLong(ACCESS_EXPIRES));
		}
	}

	private void restore(String accessToken, long expires) {
		if (accessToken != null) {
			facebook.setAccessToken(accessToken);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
	}

	/**
	 * Opens the feed dialog. The property is named by getTheGame; its value is a fixed text/href
	 * object.
	 */
	public static void facebookPost(final String url, final String imgLink, final String caption,
			final String message, final String getTheGame) {
		final FacebookHelper helper = instance;
		helper.runSignedIn(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("link", url);
				params.putString("picture", imgLink);
				params.putString("caption", caption);
				params.putString("description", message);
				JSONObject property = new JSONObject();
				try {
					JSONObject field = new JSONObject();
					field.put("text", "http://game.example/");
					field.put("href", "http://game.example/");
					property.put(getTheGame, field);
				} catch (JSONException e) {
				}
				params.putString("properties", property.toString());
				helper.facebook.dialog(helper.activity, "feed", params, new Listener());
			}
		});
	}

	/**
	 * Opens the app-request dialog; when it ends, native code gets the ids of the invited friends,
	 * none when it was cancelled or failed.
	 */
	public static void inviteFriend(byte[] title, byte[] message) {
		final FacebookHelper helper = instance;
		final Bundle params = new Bundle();
		params.putString("title", new String(title, StandardCharsets.UTF_8));
		params.putString("message", new String(message, StandardCharsets.UTF_8));
		helper.runSignedIn(new Runnable() {
			public void run() {
				helper.facebook.dialog(helper.activity, "apprequests", params, new Listener() {
					@Override
					public void onComplete(Bundle values) {
						// The dialog returns the invited ids as to[0], to[1], ...
						List<String> ids = new ArrayList<String>();
						for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
							ids.add(values.getString("to[" + i + "]"));
						}
						NativeBridge.fbInviteEnd(ids.toArray());
					}

					@Override
					public void onFacebookError(FacebookError e) {
						onCancel();
					}

					@Override
					public void onError(DialogError e) {
						onCancel();
					}

					@Override
					public void onCancel() {
						NativeBridge.fbInviteEnd(new Object[0]);
					}
				});
			}
		});
	}

	/**
	 * Runs action on the UI thread, after a sign-in when the session is not valid. A new session is
	 * saved to the preferences for the next start.
	 */
	private void runSignedIn(final Runnable action) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (facebook.isSessionValid()) {
					action.run();
					return;
				}
				facebook.authorize(activity, new String[] {}, new Listener() {
					@Override
					public void onComplete(Bundle values) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(ACCESS_TOKEN, facebook.getAccessToken());
						editor.putLong(ACCESS_EXPIRES, facebook.getAccessExpires());
						editor.commit();
						action.run();
					}
				});
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * The session lives in the Facebook object and the preferences: pausing, resuming and
	 * destroying leave it as it is.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString(ACCESS_TOKEN, facebook.getAccessToken());
		outState.putLong(ACCESS_EXPIRES, facebook.getAccessExpires());
	}

	/**
	 * The device's phone number, or null where it has none.
	 */
	public static String getNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null ? null : telephonyManager.getLine1Number();
	}

	/**
	 * A dialog listener that ignores every outcome.
	 */
	private static class Listener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
		}

		public void onFacebookError(FacebookError e) {
		}

		public void onError(DialogError e) {
		}

		public void onCancel() {
		}
	}
}
