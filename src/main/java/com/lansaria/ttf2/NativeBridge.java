/*
 * Static bridge between the game's native library and Android. The native declarations are entry
 * points that Java calls in step with the activity and GL view lifecycle. The plain static methods
 * are called from native code to reach analytics, sound, sharing, billing, text measurement and
 * asset loading. Most of them forward to helper classes; those that need the activity go through
 * TapTheFrog2Activity, and music and effect playback are gated on its paused state. The text
 * helpers decode UTF-8 bytes from native code and scale the font size by FONT_SCALE before calling
 * Cocos2dxBitmap.
 */
package com.lansaria.ttf2;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.cyreria.ttf2.TapTheFrog2Sound;
import com.flurry.android.FlurryAgent;
import com.lansaria.ttf2.font.Cocos2dxBitmap;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class NativeBridge {
	/**
	 * Every font size from native code is multiplied by this before rendering or measuring, e.g.
	 * size 30 becomes 18.
	 */
	static private final float FONT_SCALE = 0.6f;
	public static native void native_failed_show_ad(int id);
    public static native void native_failed_load_ad(int id);
    public static native void videoAdsFinished(int id, int success);
    static public native void native_resume();
    static public native void native_pause();
    static public native void native_gl_resize(int w, int h);
    static public native void native_gl_resume();
    static public native void native_gl_render();
    static public native void native_on_touch(int type, final float x, final float y);
    public static native void native_start(String sourceDir, Object assets, 
    		String filesDir, String locale, String phoneNumber);
    public static native void onAlarmTimer();
    public static native void native_back_pressed();
    public static native void native_google_cancel(int id);
    public static native void native_google_buy_result(int id, int state);
    public static native void native_get_jar_result(int randomOperationCode, int data1, int data2);
    
    public static native void onGameCenterSignIn(boolean result);
    public static native void nativeInitBitmapDC(int width, int height, byte[] pPixels);
    
    /**
     * Logs available system memory in whole megabytes; any failure, such as a missing activity, is
     * logged and swallowed.
     */
    private static void logFreeMemory() {
    	try {
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) TapTheFrog2Activity.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	        activityManager.getMemoryInfo(mi);
	        // Integer division by 2^20 truncates, e.g. 3,670,016 bytes gives 3.
	        long availableMegs = mi.availMem / 1048576L;
	        if (TapTheFrog2Activity.TRACE) {
	        	Log.d("TTF_mem", "Free mem: " + availableMegs);
	        }
    	} catch (Exception e) {
    		Log.e("TTF_mem", "logFreeMemory error", e);
    	}  
    }
    
    /**
     * The analytics event is sent whether or not TRACE is set; only the memory log depends on it.
     */
    public static void logFlurryEvent(String eventName) {
    	if (TapTheFrog2Activity.TRACE) {
    		logFreeMemory();
    	}
    	FlurryAgent.logEvent(eventName);
    }
    
    public static void logFlurryTimedEvent(String eventName) {
    	if (TapTheFrog2Activity.TRACE) {
    		logFreeMemory();
    	}
    	// Passing true marks the event as timed; endFlurryTimedEvent with the same name closes it.
    	FlurryAgent.logEvent(eventName, true);
    }
    
    public static void endFlurryTimedEvent(String eventName) {
    	if (TapTheFrog2Activity.TRACE) {
    		logFreeMemory();
    	}
    	FlurryAgent.endTimedEvent(eventName);
    }
    
    public static void logFlurryEventParam(String eventName, String param, String value) {
    	if (TapTheFrog2Activity.TRACE) {
    		logFreeMemory();
    	}
    	// The single name/value pair is sent as a one-entry parameter map.
    	Map<String, String> params = new HashMap<String, String>();
    	params.put(param, value);
    	
    	FlurryAgent.logEvent(eventName, params);
    }
    
    public static void playVideo() {
    	TapTheFrog2Activity.playVideo();
    }
    
    public static void openShareUrl(String url, String shareText) {
    	// Exceptions are caught here so that a failed share does not propagate back into native
    	// code.
    	try {
    		TapTheFrog2Activity.openShareUrl(url, shareText);
    	} catch (Exception e) {
    		if (TapTheFrog2Activity.TRACE) {
    			Log.e("TTF", "Failed openShareUrl: " + url, e);
    		}
    	}
    }
    
    public static void facebookPost(String url, String imgLink, 
    		String caption, String message, String getTheGame) {
    	FacebookHelper.facebookPost(url, imgLink, caption, message, getTheGame);
    }
    
    public static void releaseSound(int effectId) {
    	TapTheFrog2Sound.releaseSound(effectId);
    }
    
	public static void loadSound(String fileName, int effectId, int looped, boolean playNow) {
		TapTheFrog2Sound.loadSound(fileName, effectId, looped, playNow);
	}

	public static void playMusic(int soundIndex) {
		// Skipped while the activity is paused, unfocused or gone, so music does not start in the
		// background; the stop and volume calls below are not gated.
		if (!TapTheFrog2Activity.isPaused()) {
			TapTheFrog2Sound.playMusic(soundIndex);
		}
	}

	public static void playSfx(int soundIndex) {
		if (!TapTheFrog2Activity.isPaused()) {
			TapTheFrog2Sound.playSfx(soundIndex);
		}
	}

	public static void setSfxVolume(int soundIndex, float volume) {
		TapTheFrog2Sound.setSfxVolume(soundIndex, volume);
	}

	public static void setMusicVolume(int soundIndex, float volume) {
		TapTheFrog2Sound.setMusicVolume(soundIndex, volume);
	}

	public static void stopMusic(int soundIndex) {
		TapTheFrog2Sound.stopMusic(soundIndex);
	}

	public static void stopSfx(int soundIndex) {
		TapTheFrog2Sound.stopSfx(soundIndex);
	}
	
	/**
	 * Prints a Java stack trace without throwing, so execution continues.
	 */
	public static void nativeCrashed() {
		Log.e("TTF", "nativeCrashed");
		new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
	}
	
	public static void exitGame() {
		// Only raises the flag; the GL thread's next onDrawFrame sees ExitSignal and calls
		// TapTheFrog2Activity.exitGame.
		TapTheFrog2Activity.exitFlag = TapTheFrog2Activity.ExitFlag.ExitSignal;
	}
	
	public static void inviteFbFriend(byte[] titleBytes, byte[] messageBytes) {
		FacebookHelper.inviteFriend(titleBytes, messageBytes);
	}
	
	public static byte[] BillingHelper_getPrices(int index) {
		return BillingHelper.getPrices(index);
	}
	
	public static void GoogleBillingHelper_doBuy(int index, int number) {
		BillingHelper.doBuy(index, number);
	}
	public static void GoogleBillingHelper_restore() {
		BillingHelper.restore();
	}
	
	public static boolean canShowAds(int type) {
		return true;
	}

	public static void showBanner(int visible) {
	}
	
	public static void createFontBitmap(byte[] bytesName, int fontSize
			 , int alignment, int width, int colorIndex) {
		 String name;
		try {
			// Every Java platform must support UTF-8, so the empty-name fallback is not expected
			// to run.
			name = new String(bytesName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			name = "";
			if (TapTheFrog2Activity.TRACE) {
				Log.e("TTF", "createFontBitmap", e);
			}
		}
		// Map the native alignment code to the bitmap's horizontal alignment
		int horizontalAlignment;
		// Codes with the same remainder mod 3 share a result: 2, 5 and 8 give 2; 1, 4 and 7 give
		// 3; 0, 3, 6 and any other value give 0.
		switch (alignment) {
			case 2:
			case 5:
			case 8:
				horizontalAlignment = 2;
				break;

			case 1:
			case 4:
			case 7:
				horizontalAlignment = 3;
				break;
			default:
				horizontalAlignment = 0;
				break;
		}
		
		int verticalAlignment = 0;

		// Vertical goes in the high nibble and horizontal in the low one; vertical is fixed at 0,
		// so the result equals the horizontal value, e.g. alignment 4 gives 0x03.
		int finalAlignment = ((verticalAlignment << 4) & 0xF0) | (horizontalAlignment & 0x0F);

		int color;
		// colorIndex 1 selects 0xFFFFFF00; every other value, including 0, gives 0xFFFFFFFF.
		if (colorIndex == 1) {
			color = 0xFFFFFF00;
		} else {
			color = 0xFFFFFFFF;
		}
		// The font family is fixed to "Arial", and width is passed through unchanged.
		Cocos2dxBitmap.createTextBitmap(name, "Arial", 
				FONT_SCALE * fontSize, 0, width, finalAlignment, color);
	}
	
	public static float mesureSimpleStringWidth(byte[] bytesName, int fontSize) {
		String name;
		try {
			name = new String(bytesName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			 name = "";
			 if (TapTheFrog2Activity.TRACE) {
				 Log.e("TTF", "mesureSimpleStringWidth", e);
			 }
		}
		// Measured at the scaled size, e.g. fontSize 20 is measured at 12.
		return Cocos2dxBitmap.measureString(name, FONT_SCALE * fontSize);
	}
	
	public static float getTextHeight(byte[] bytesName, int fontSize, float width) {
		String name;
		try {
			name = new String(bytesName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			 name = "";
			 if (TapTheFrog2Activity.TRACE) {
				 Log.e("TTF", "getTextHeight", e);
			 }
		}
		// Height of the text at the scaled size when wrapped to the given width.
		return Cocos2dxBitmap.measureStringHeight(name, FONT_SCALE * fontSize, width);
	}
	
	public static byte[] loadFromAsset(String aFileName, float scale) {
		// Stays null when Utils.loadFromAsset throws, so native callers receive null instead of an
		// exception.
		byte[] result = null;
		try {
			result = Utils.loadFromAsset(aFileName, scale);
		} catch (Exception e) {
			if (TapTheFrog2Activity.TRACE) {
		       Log.e("TTF", "loadFromAsset faled", e);
			}
		}
		return result;
	}
	
	public static void startAds() {
	}

	public static void loadAds(int type) {
	}
	
	public static native void fbInviteEnd(Object[] args);
}
