/*
 * Runs the game's single activity, which stacks a video view and the GL view in a frame and ties
 * both to the native library. Static fields here are shared with GlTTF2View and NativeBridge:
 * enableGLRender and exitFlag steer the renderer, useLowResolutionVideo picks the intro file, and
 * activityActive guards resumeAlarm. Each lifecycle override delegates to a named method that also
 * calls the matching super method. The native side resumes only through doResume, which needs the
 * activity both resumed and focused. Exiting takes two steps: native code raises ExitSignal, then
 * the GL thread calls exitGame to finish and end the process.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.cyreria.ttf2.TapTheFrog2Sound;
import com.flurry.android.FlurryAgent;
import com.lansaria.ttf2.font.Cocos2dxBitmap;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import guard.PackageInfoProvider;
import net.iharder.Base64;

public class TapTheFrog2Activity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private GlTTF2View myView;
	private VideoView videoView;

	/**
	 * Held weakly so static callbacks do not keep a destroyed activity alive; getActivity can
	 * therefore return null.
	 */
	public static WeakReference<TapTheFrog2Activity> instance;
	/**
	 * Gates most diagnostic logging here and in NativeBridge.
	 */
	public static boolean TRACE = false;
	public static boolean useLowResolutionVideo = false;
	/**
	 * True from the first surface change after a start or resume until the next pause, exit or
	 * destroy; resumeAlarm uses it to act once per period.
	 */
	public static boolean activityActive = false;
	/**
	 * Read on the GL thread in onDrawFrame; false skips the native render call.
	 */
	public static boolean enableGLRender = true;
    public enum ExitFlag {Non, ExitSignal, Exit};
    /**
     * Non at creation, ExitSignal once native code asks to quit, Exit once exitGame runs.
     */
    public static ExitFlag exitFlag;
	/**
	 * Set when onPause stops a playing video; doResume clears it and rebuilds both views.
	 */
	public static boolean needRecreateGl;

	private FacebookHelper facebookHelper;
	/**
	 * paused follows onPause and onResume, and hasFocus follows window focus; isPaused and the
	 * doResume calls combine the two.
	 */
	private boolean paused = false;
	private boolean hasFocus = false;
	private SharedPreferences mPrefs;

	public void onCreateTapTheFrog2Activity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitFlag = ExitFlag.Non;
		needRecreateGl = false;
		
		instance = new WeakReference<>(this);
		
		// Fixed landscape or portrait becomes the sensor variant, so the screen can turn 180
		// degrees.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		mPrefs = getPreferences(MODE_PRIVATE);
		facebookHelper = new FacebookHelper(this, mPrefs, savedInstanceState);
		try {
			final PackageInfo info = PackageInfoProvider.getPackageInfo(
					getPackageManager(), "com.cyreria.ttf2",
					PackageManager.GET_SIGNATURES);
			// Each signature is hashed, but the digest is only computed and logged, as Base64,
			// when TRACE is set.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				if (TRACE) {
					Log.i("PXR", Base64.encodeBytes(md.digest()));
				}
			}
		} catch (NameNotFoundException e) {
			if (TRACE) {
				Log.e("TTF", "getPackageInfo", e);
			}
		} catch (NoSuchAlgorithmException e) {
			if (TRACE) {
				Log.e("TTF", "getPackageInfo", e);
			}
		}
		
		TapTheFrog2Sound.init();
		// requestFeature must come before any content view is added or the platform throws, so it
		// stays ahead of addContentView.
		Window w = getWindow(); 
		w.requestFeature(Window.FEATURE_NO_TITLE);
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Both libraries must be loaded before the first native call, native_start, or that call
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("AmazonGamesJni");

		System.loadLibrary("ttf2");
		
		PackageManager packageManager = getPackageManager();
		ApplicationInfo applicationInfo;
		// A missing package aborts creation, because native_start needs its sourceDir.
		try {
			applicationInfo = packageManager.getApplicationInfo("com.cyreria.ttf2", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		

		NativeBridge.native_start(applicationInfo.sourceDir, this.getAssets(), 
				this.getFilesDir().toString(), Locale.getDefault().toString(), FacebookHelper.getNumber(this));
		// The video view is added first and the GL view second, so the GL view sits above it in
		// the frame; the video view starts hidden.
		videoView = new TTF2VideoView(this);
		FrameLayout.LayoutParams lv = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lv.gravity = Gravity.CENTER;
		this.addContentView(videoView, lv);
		myView = new GlTTF2View(this);
		
		addContentView(myView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		videoView.setVisibility(View.GONE);
		myView.setVisibility(View.VISIBLE);

		AmazonGameCircle.initialize(getApplication());
		
		Cocos2dxBitmap.setContext(this);

		AlarmService.setFirstAlarm(this);
		
		if (TRACE) {
			Log.e("TTF", "BillingHelper.create()");
		}
		// Paired with BillingHelper.dispose in onDestroy.
		BillingHelper.create();
	}

	public static boolean isPaused() {
		TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
		// Treated as paused when the activity is gone, paused, or without window focus.
		return activity == null || activity.paused || !activity.hasFocus;
	}
	public static TapTheFrog2Activity getActivity() {
		if (instance == null) {
			Log.e("TTF", "tapTheFrog2Activity is null");
		}
		// get returns null once the activity has been collected; callers then receive null after
		// the logged error.
		final TapTheFrog2Activity activity = instance.get();
		if (activity == null) {
			Log.e("TTF", "activity is null");
		}
		return activity;
	}

	protected void onPauseTapTheFrog2Activity() {
		if (TRACE) {
			Log.i("TTF", "App.onPause()");
		}
        super.onPause();
        facebookHelper.onPause();
		// Rendering is switched off before the GL view pauses, so onDrawFrame makes no native
		// render call during the pause.
		enableGLRender = false;
		myView.onPause();
		// During an exit the pause bookkeeping is skipped, since exitGame ends the process.
		if (TapTheFrog2Activity.exitFlag == ExitFlag.Non) {
			paused = true;

			if (videoView.isPlaying()) {
				if (TRACE) {
					Log.i("TTF", "videoView.stopPlayback()");
				}
				// Stopping a video mid-play makes the next doResume rebuild the views.
				needRecreateGl = true;
				videoView.stopPlayback();
				videoView.setVisibility(View.GONE);
				myView.setVisibility(View.VISIBLE);
			}
        	NativeBridge.native_pause();
			if (TRACE) {
				Log.i("TTF", "onPause()");
			}

			// Cleared so the next surface change runs resumeAlarm again.
			activityActive = false;

			// Timed event, ended in onResume.
			FlurryAgent.logEvent("Application turned to tray", true);
        }
	}

	protected void onResumeTapTheFrog2Activity() {
		if (TRACE) {
			Log.i("TTF", "App.onResume()");
		}
		super.onResume();
		myView.onResume();
		facebookHelper.onResume();
		paused = false;
		// Without focus, onWindowFocusChanged calls doResume later, so either path resumes only
		// when the activity is both resumed and focused.
		if (hasFocus) {
			doResume();
			if (TRACE) {
				Log.i("TTF", "onResume()");
			}
		}
		
		FlurryAgent.endTimedEvent("Application turned to tray");
	}
	
	public void resumeAlarm() {
		// Runs once per active period. The flag is cleared in onPause, exitGame and onDestroy. A
		// positive show-dialog record fires onAlarmTimer once and resets the record to 0.
		if (!activityActive) {
			activityActive = true;
			int resetAlarm = SQLHelper.readRecord(AlarmService.DB_INDEX_SHOW_DIALOG, this);
			if (TRACE) {
				Log.i("TTF_am", "resumeAlarm: " + resetAlarm);
			}
			if (resetAlarm > 0) {
				NativeBridge.onAlarmTimer();
				SQLHelper.addOrUpdateRecord(AlarmService.DB_INDEX_SHOW_DIALOG, 0, this);
			}
		}
	}
	
	public void onWindowFocusChanged (boolean hasFocus) {
		if (TapTheFrog2Activity.TRACE) {
			Log.i("TTF", "onWindowFocusChanged: " + hasFocus);
		}
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
		if (hasFocus && !paused) {
			doResume();
		}
		// Losing focus while still resumed, e.g. behind a dialog, pauses the native side without
		// setting paused; regaining focus then calls doResume.
		if (TapTheFrog2Activity.exitFlag == ExitFlag.Non && !hasFocus && !paused) {
			if (TRACE) {
				Log.i("TTF", "native_pause");
			}
			NativeBridge.native_pause();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back while the video is showing hides the video instead of reaching native code.
		if (videoView.getVisibility() == View.VISIBLE) {
			stopVideo();
		} else {
			NativeBridge.native_back_pressed();
		}

    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        facebookHelper.onSaveInstanceState(outState);
    }

	private void doResume() {
		Log.i("TTF", "doResume()");
		// The flag is cleared before recreateGl, so the views are rebuilt once per stopped video.
		if (needRecreateGl) {
			needRecreateGl = false;
			recreateGl();
		}
		// A focused video view means playVideo's requestFocus took effect; playback stops and the
		// GL view is shown again.
		if (videoView.isFocused()) {
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
			myView.setVisibility(View.VISIBLE);	
		}
		// native_resume runs before rendering is re-enabled, so the next frame draws a resumed
		// game.
		NativeBridge.native_resume();
		enableGLRender = true;
	}
    protected void onDestroyTapTheFrog2Activity() {
    	super.onDestroy();
    	facebookHelper.onDestroy();
		// Releases billing on destroy, pairing with BillingHelper.create in onCreate.
		BillingHelper.dispose();
		activityActive = false;
    }
    
    protected void onStopTapTheFrog2Activity() {
    	// Mirrors onStart: rendering stops and the analytics session closes.
    	enableGLRender = false;
    	super.onStop();
    	FlurryAgent.endTimedEvent("Application Launched");
        FlurryAgent.onEndSession(this);
    }
    
    protected void onStartTapTheFrog2Activity() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	
    	FlurryAgent.logEvent("Application Launched", true);
    	enableGLRender = true;
    }
    
    public static void exitGame() {
        if (TRACE) {
            Log.i("TTF", "-- exitGame()");
        }
        
        // Set first, so onDrawFrame draws nothing while the activity finishes.
        TapTheFrog2Activity.exitFlag = ExitFlag.Exit;

        activityActive = false;
        
        TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
        activity.finish();

        enableGLRender = false;
        // finish alone would leave the process, and the native library's state, running; this ends
        // the process.
        System.exit( 0 );
    }
    
	public static void playVideo() {
		// Rendering is switched off at once on the calling thread; the UI runnable turns it back
		// on after switching views.
		enableGLRender = false;
		final TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
		activity.runOnUiThread(new Runnable(){
            public void run() {
				// The activity is the listener, so both the end of playback and a playback error
				// call stopVideo.
				activity.videoView.setOnCompletionListener(activity);
				activity.videoView.setOnErrorListener(activity);
				activity.videoView.setKeepScreenOn(true);
				
				// Set from the surface width checked in onSurfaceChanged.
				if (useLowResolutionVideo) {
					activity.videoView.setVideoPath("android.resource://com.cyreria.ttf2/raw/intro_low");
				} else {
					activity.videoView.setVideoPath("android.resource://com.cyreria.ttf2/raw/intro");
				}
				activity.videoView.start();
				activity.videoView.requestFocus();
				activity.videoView.setVisibility(View.VISIBLE);
				activity.myView.setVisibility(View.GONE);
				
				enableGLRender = true;
            }
        });
    }
	
	public static void openShareUrl(String fullUrl, String shareText) {
		// e.g. "prefix*" with share text "a b" gives "prefixa%20b"; without a trailing * the text
		// is simply appended.
		if (fullUrl.endsWith("*")) {
			fullUrl = fullUrl.substring(0, fullUrl.length() - 1);
		}
		String url = fullUrl + Uri.encode(shareText);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
		activity.startActivity(browserIntent);
	}
	
	@Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
		this.onActivityResultTapTheFrog2Activity(requestCode, resultCode, data);
    }
	
	public void onActivityResultTapTheFrog2Activity(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (TapTheFrog2Activity.TRACE) {
            Log.i("onActivityResult", "Callback received : " + data);
		}
        // Each result is passed to both billing and the other helper.
        BillingHelper.handleActivityResult(requestCode, resultCode, data);
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }
	
	public static void stopVideo() {
		TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
		// Hides the video view and hands focus back to the GL view.
		activity.videoView.setVisibility(View.GONE);
		activity.myView.setVisibility(View.VISIBLE);
		activity.myView.requestFocus();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (TRACE) {
			Log.d("TTF2", "onCompletion");
		}
		stopVideo();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopVideo();
		// Returning false tells MediaPlayer the error was not handled, so it also calls
		// onCompletion; stopVideo then runs twice and only repeats the view swap.
		return false;
	}
	/**
	 * Replaces both views. setContentView removes the old ones, so the new GL view is at the
	 * bottom and the video view is added over it, hidden. The new renderer calls native_gl_resume
	 * again in onSurfaceCreated.
	 */
	public static void recreateGl() {
		Log.i("TTF_gl", "---recreateGl");
		final TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
		
		// runOnUiThread runs at once when already on the UI thread, as when called from doResume,
		// and posts the work otherwise.
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// setContentView below drops the old GL view together with its renderer.
				activity.myView = new GlTTF2View(activity);

				activity.setContentView(activity.myView, 
						new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				activity.videoView = new TTF2VideoView(activity);
				FrameLayout.LayoutParams lv = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lv.gravity = Gravity.CENTER;
				activity.addContentView(activity.videoView, lv);
				activity.videoView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each lifecycle override delegates to a named method that calls the matching super method,
	 * which the platform requires.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateTapTheFrog2Activity(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		return super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyTapTheFrog2Activity();
	}

	@Override
	public void onPause() {
		onPauseTapTheFrog2Activity();
	}

	@Override
	public void onResume() {
		onResumeTapTheFrog2Activity();
	}

	@Override
	public void onStart() {
		onStartTapTheFrog2Activity();
	}

	@Override
	public void onStop() {
		onStopTapTheFrog2Activity();
	}

}
