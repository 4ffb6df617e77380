/*
 * Application class that loads the ttf2 native library when the class initializes. At application
 * start it hands native_start the package's APK path, its asset manager, its private files
 * directory and the default locale string, such as en_US.
 */
package com.cyreria.ttf2;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class TapTheFrog2 extends Application {

	static { System.loadLibrary("ttf2"); }

	public static TapTheFrog2 instance = null;
	
	public void onCreate() {
		super.onCreate();
		instance = this;
			
		PackageManager pm = getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo("com.cyreria.ttf2", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
		GlTTF2View.native_start(ai.sourceDir, getAssets(), getFilesDir().toString(), Locale.getDefault().toString());
	}

	public void onTerminate() {
		super.onTerminate();
	}
}
