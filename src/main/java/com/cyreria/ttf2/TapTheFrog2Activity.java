/*
 * Single activity that stacks a full-screen GL view over a centered video view. Through the static
 * instance, its static entry points post to the Facebook feed, log Flurry events, open share links
 * and play the intro video. Each of the create, start, resume, pause, stop and destroy callbacks
 * first runs a matching ...TapTheFrog2Activity method, which calls the superclass and does this
 * class's own work, and then passes the call to Kiwi. A stored Facebook token is reloaded from
 * private preferences at creation and saved again after each successful authorization.
 */
package com.cyreria.ttf2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.amazon.android.Kiwi;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.iharder.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTheFrog2Activity extends Activity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {	
	SharedPreferences mPrefs;
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	
	/**
	 * Each postParams entry fills one feed field, and the last one becomes the only key of the
	 * properties JSON, mapped to a fixed text/href object. A JSON error is swallowed and leaves
	 * the affected object without that entry, and the dialog's outcome is ignored.
	 */
	void facebookActualPost()
	{
		Bundle params = new Bundle(0);
		
		params.putString("link", postParams[0]);
		params.putString("picture", postParams[1]);
		params.putString("name", "Tap The Frog");
		params.putString("caption", postParams[2]);
		params.putString("description", postParams[3]);
		        		
		JSONObject jPropField = new JSONObject();
		try {
	        jPropField.put("text", "http://game.example/");
	        jPropField.put("href", "http://game.example/");
		} catch (JSONException e) {
		}
		JSONObject jProp = new JSONObject();
		try {
			jProp.put(postParams[4], jPropField);
		} catch(JSONException e) {
		}
		params.putString("properties", jProp.toString());
		
		facebook.dialog(instance, "feed", params, new Facebook.DialogListener() {
			@Override
            public void onFacebookError(FacebookError e) {}
			@Override
            public void onError(DialogError e) {}
			@Override
            public void onComplete(Bundle values) {}
			@Override
            public void onCancel() {}
		});

	}

	/**
	 * Calls made while postProcessed is set are dropped. The arguments go to static postParams
	 * because the post runs later on the UI thread. Without a valid session, the UI task first
	 * authorizes with no extra permissions and then posts from the completion callback.
	 */
	public static void facebookPost(String link, String mediaLink, String caption, String description, String fieldValue)
	{
		if (postProcessed)
			return;
		postProcessed = true;
		
		postParams[0] = link;
		postParams[1] = mediaLink;
		postParams[2] = caption;
		postParams[3] = description;
		postParams[4] = fieldValue;

		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!instance.facebook.isSessionValid()) {
					instance.facebook.authorize(instance, new String[] {}, new Facebook.DialogListener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onComplete(Bundle values) {
							// Saved so that onCreate can restore the token and expiry on the next
							// launch.
							SharedPreferences.Editor editor = instance.mPrefs.edit();
							editor.putString("access_token", instance.facebook.getAccessToken());
							editor.putLong("access_expires", instance.facebook.getAccessExpires());
							editor.commit();
							
							instance.facebookActualPost(); 
						}

						@Override
						public void onError(DialogError e) {}

						@Override
						public void onFacebookError(FacebookError e) {}
					});
				} else { 
					instance.facebookActualPost();
				}
				// Cleared once the dialog or authorization has been started, not when it finishes,
				// so a new call can queue again from this point.
				postProcessed = false;
			}
		});		
	}
	
	public static void logFlurryEvent(String name)
	{
		FlurryAgent.logEvent(name);
	}
	
	public static void logFlurryEventParam(String name, String paramName, String paramValue)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put(paramName, paramValue);
		FlurryAgent.logEvent(name, params);
	}
	
	public static void logFlurryTimedEvent(String name)
	{
		FlurryAgent.logEvent(name, true);
	}
	
	public static void endFlurryTimedEvent(String name)
	{
		FlurryAgent.endTimedEvent(name);
	}
	
	/**
	 * The title is percent-encoded and appended, so url must already end where the title belongs;
	 * the title Tap The Frog becomes Tap%20The%20Frog.
	 */
	public static void openShareUrl(String url, String title)
	{
		String completeUrl = url + Uri.encode(title);
		
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(completeUrl));
		instance.startActivity(in);
	}
	
	/**
	 * GL frames skip native_gl_render from this call until the UI thread has swapped the views.
	 * The clip is chosen by useLowResolutionVideo, which the renderer sets from the surface width.
	 */
	public static void playVideo() {	
		enableGLRender = false;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.videoView.setOnCompletionListener(instance);
				instance.videoView.setOnErrorListener(instance);
				instance.videoView.setKeepScreenOn(true);
				if (useLowResolutionVideo)
					instance.videoView.setVideoPath("android.resource://com.cyreria.ttf2/raw/intro_low");
				else
					instance.videoView.setVideoPath("android.resource://com.cyreria.ttf2/raw/intro");	
				instance.videoView.start();
				instance.videoView.requestFocus();
				instance.videoView.setVisibility(View.VISIBLE);
				instance.myView.setVisibility(View.GONE);
				enableGLRender = true;
			}
		});
	}
	
	/**
	 * Changes view visibility and focus, so it belongs on the UI thread.
	 */
	public static void stopVideo() {
		instance.videoView.setVisibility(View.GONE);
		instance.myView.setVisibility(View.VISIBLE);
		instance.myView.requestFocus();
	}

	public void onCompletion(MediaPlayer mp) {
		System.out.println("onCompletion");
		stopVideo();
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopVideo();
		return false;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		onCreateTapTheFrog2Activity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
    public void onCreateTapTheFrog2Activity(Bundle savedInstanceState) {
		instance = this;
    	super.onCreate(savedInstanceState);
    				
		/* FACEBOOK */
		mPrefs = getPreferences(MODE_PRIVATE);
		// A missing token (null) or a zero expiry leaves the Facebook object's own values in
		// place.
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		if(access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
			facebook.setAccessExpires(expires);
		}

		// Logs a Base64 SHA-1 digest of each signing certificate under the tag PXR; a missing
		// package or a missing digest algorithm is ignored.
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo("com.cyreria.ttf2", PackageManager.GET_SIGNATURES);
			for ( Signature signature : info.signatures )
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("PXR", Base64.encodeBytes(md.digest()));
			}
		} catch ( PackageManager.NameNotFoundException e ) {
		} catch (NoSuchAlgorithmException e) {
		}
		
		/* NO TITLE BAR */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// Window features must be requested before any content is added, so this setup comes
    	// before both addContentView calls.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

    	/* VIDEO VIEW */
    	videoView = new TTF2VideoView(this);
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
    															   FrameLayout.LayoutParams.WRAP_CONTENT);	
    	lp.gravity = Gravity.CENTER;
    	addContentView(videoView, lp);
    	
    	
    	/* OPENGL VIEW */
    	myView = new GlTTF2View(this);
    	// Added second, so the full-size GL view is drawn over the centered video view; only
    	// visibility decides which one is seen.
    	addContentView(myView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    	
    	
    	videoView.setVisibility(View.GONE);
    	myView.setVisibility(View.VISIBLE);
    }
    
	public void onStart() {
		onStartTapTheFrog2Activity();
		Kiwi.onStart(this);
	}
	
	protected void onStartTapTheFrog2Activity() {
		super.onStart();
		FlurryAgent.onStartSession(this,  "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("Application Launched", true);
	}
	
	public void onStop() {
		onStopTapTheFrog2Activity();
		Kiwi.onStop(this);
	}
	
	protected void onStopTapTheFrog2Activity() {
		super.onStop();
		FlurryAgent.endTimedEvent("Application Launched");
		FlurryAgent.onEndSession(this);
	}
	
	public void onResume() {
		onResumeTapTheFrog2Activity();
		Kiwi.onResume(this);
	}
	
	protected void onResumeTapTheFrog2Activity() {
		super.onResume();
		myView.onResume();
		paused = false;
		// Native resume needs both resume and focus, so whichever of this method and
		// onWindowFocusChanged comes second makes the call.
		if ( hasFocus )
			GlTTF2View.native_resume();
		
		FlurryAgent.endTimedEvent("Application turned to tray");
	}
	
	public void onPause() {
		onPauseTapTheFrog2Activity();
		Kiwi.onPause(this);
	}
	
	protected void onPauseTapTheFrog2Activity() {
		super.onPause();
		myView.onPause();
		paused = true;
		GlTTF2View.native_pause();
		FlurryAgent.logEvent("Application turned to tray", true);
	}
	
	private boolean paused = false;
	private boolean hasFocus = false;
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
		if ( hasFocus && !paused )
			GlTTF2View.native_resume();
	}
	
	public void onDestroy() {
		onDestroyTapTheFrog2Activity();
		Kiwi.onDestroy(this);
	}
	
	protected void onDestroyTapTheFrog2Activity() {
		super.onDestroy();
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi gets the first chance at each dialog id, and both overloads pass it only the id; a
		// null result falls back to the default dialog.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;
		return super.onCreateDialog(id);
	}
	
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;
		return super.onCreateDialog(id, args);
	}	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A true result means Kiwi consumed the result, so neither the superclass nor Facebook
		// sees it.
		if (Kiwi.onActivityResult(this, requestCode, resultCode, data))
			return;
		onActivityResultTapTheFrog2Activity(requestCode, resultCode, data);
	}
	
	public void onActivityResultTapTheFrog2Activity(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public static TapTheFrog2Activity instance = null;
	GlTTF2View myView;
	VideoView videoView;
	/**
	 * Written by the renderer on the GL thread and read by playVideo on the UI thread.
	 */
	public static boolean useLowResolutionVideo = false;
	/**
	 * Checked by the renderer before each native frame; playVideo turns it off until the view swap
	 * is done.
	 */
	public static boolean enableGLRender = true;
	
	/**
	 * Holds the latest facebookPost arguments in the order link, picture, caption, description,
	 * property name.
	 */
	static String postParams[] = new String[5];
	static boolean postProcessed=false;
}
