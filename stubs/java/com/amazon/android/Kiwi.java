/*
 * Stand-in for the app store's licence check, com.amazon.android.Kiwi, a licence server that is
 * not had here. As a licence server stand-in must, it always refuses: onCreate with the check
 * asked for logs the refusal and finishes the activity. No setting or call lets the check pass.
 */
package com.amazon.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

public final class Kiwi {

	public static void onCreate(Activity activity, boolean checkLicense) {
		if (checkLicense) {
			Log.w("Kiwi", "licence check refused for " + activity.getPackageName());
			activity.finish();
		}
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static Dialog onCreateDialog(Activity activity, int id) {
		return null;
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
