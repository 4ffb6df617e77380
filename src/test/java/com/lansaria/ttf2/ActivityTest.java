/*
 * Robolectric tests of the com.lansaria.ttf2 TapTheFrog2Activity, started through Game.start().
 * Most tests reach it through NativeBridge's static entry points and through the GL and video
 * views that Game.gl and Game.video return. The outcomes are read from the Game.engine() and
 * Game.log lists, from view visibility and from Robolectric shadows. The static fields
 * useLowResolutionVideo, enableGLRender and exitFlag outlive a single call. A test that sets one
 * sets it back to false, true or Non, so later steps see the usual value.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	@Test
	public void startHandsTheEngineItsPathsAndBuildsTheScreen() {
		TapTheFrog2Activity activity = Game.start().get();
		// Unlike the other activity, native_start here takes a fifth argument, null.
		assertTrue(Game.engine().contains("native_start(" + activity.getApplicationInfo().sourceDir + ", "
				+ activity.getAssets() + ", " + activity.getFilesDir() + ", " + Locale.getDefault() + ", null)"));
		assertTrue(Game.engine().contains("native_resume()"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.GONE, Game.video(activity).getVisibility());
		assertEquals(View.VISIBLE, Game.gl(activity).getVisibility());
		// Starting the activity schedules exactly one alarm.
		assertEquals(1, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertTrue(Game.log("PXR").isEmpty());
	}

	@Test
	public void theEnginePausesAndResumesOnlyAsFocusPauseAndExitAllow() {
		ActivityController<TapTheFrog2Activity> controller = Game.start();
		// Resuming without window focus leaves rendering off; focus is what turns it back on.
		controller.pause().windowFocusChanged(false).resume();
		assertFalse(TapTheFrog2Activity.enableGLRender);
		controller.windowFocusChanged(true);
		assertTrue(TapTheFrog2Activity.enableGLRender);
		controller.windowFocusChanged(false);
		// An exit signal is in force during this pause only.
		TapTheFrog2Activity.exitFlag = TapTheFrog2Activity.ExitFlag.ExitSignal;
		controller.pause();
		TapTheFrog2Activity.exitFlag = TapTheFrog2Activity.ExitFlag.Non;
		// These counts cover the whole run from Game.start(), so any added or dropped resume or
		// pause gating changes them.
		assertEquals(2, Collections.frequency(Game.engine(), "native_resume()"));
		assertEquals(2, Collections.frequency(Game.engine(), "native_pause()"));
		// Only Flurry entries 3 and 4 are checked: the tray event logged as timed and then ended.
		assertEquals(Arrays.asList("logEvent(Application turned to tray, true)", "endTimedEvent(Application turned to tray)"),
				Game.log("FlurryAgent").subList(3, 5));
	}

	@Test
	public void aVideoInterruptedByPauseRebuildsTheGlViewOnResume() {
		ActivityController<TapTheFrog2Activity> controller = Game.start();
		GLSurfaceView before = Game.gl(controller.get());
		NativeBridge.playVideo();
		// Pausing while the intro plays and then resuming replaces the GL view with a new
		// instance.
		controller.pause().resume();
		assertNotSame(before, Game.gl(controller.get()));
	}

	@Test
	public void theRendererDrawsOnlyWhileRenderingIsOnAndNoExitIsUnderWay() {
		GLSurfaceView.Renderer renderer = Game.renderer(Game.start().get());
		ShadowLog.clear();
		TapTheFrog2Activity.useLowResolutionVideo = false;
		renderer.onSurfaceCreated(null, null);
		// An 800x480 surface leaves useLowResolutionVideo off, while 480x320 turns it on.
		renderer.onSurfaceChanged(null, 800, 480);
		assertFalse(TapTheFrog2Activity.useLowResolutionVideo);
		renderer.onSurfaceChanged(null, 480, 320);
		assertTrue(TapTheFrog2Activity.useLowResolutionVideo);
		renderer.onDrawFrame(null);
		// Turning off enableGLRender, or setting exitFlag to Exit, each suppresses drawing, so
		// exactly one native_gl_render is expected.
		TapTheFrog2Activity.enableGLRender = false;
		renderer.onDrawFrame(null);
		TapTheFrog2Activity.enableGLRender = true;
		TapTheFrog2Activity.exitFlag = TapTheFrog2Activity.ExitFlag.Exit;
		renderer.onDrawFrame(null);
		TapTheFrog2Activity.exitFlag = TapTheFrog2Activity.ExitFlag.Non;
		TapTheFrog2Activity.useLowResolutionVideo = false;
		assertEquals(Arrays.asList("native_gl_resume()", "native_gl_resize(800, 480)", "native_gl_resize(480, 320)",
				"native_gl_render()"), Game.engine());
	}

	@Test
	public void touchesReachTheEngineAsActionCodesPerPointer() {
		GLSurfaceView view = Game.gl(Game.start().get());
		ShadowLog.clear();
		int[] one = { 0 }, two = { 0, 1 };
		// The pointer index in the action bits selects the second pointer for the pointer actions
		// below.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.onTouchEvent(Game.touch(MotionEvent.ACTION_DOWN, one, 1, 2));
		view.onTouchEvent(Game.touch(MotionEvent.ACTION_POINTER_DOWN | second, two, 1, 2, 3, 4));
		view.onTouchEvent(Game.touch(MotionEvent.ACTION_MOVE, two, 5, 6, 7, 8));
		view.onTouchEvent(Game.touch(MotionEvent.ACTION_POINTER_UP | second, two, 5, 6, 7, 8));
		view.onTouchEvent(Game.touch(MotionEvent.ACTION_POINTER_UP, two, 5, 6, 7, 8));
		view.onTouchEvent(Game.touch(MotionEvent.ACTION_UP, new int[] { 1 }, 9, 9));
		view.onTouchEvent(Game.touch(MotionEvent.ACTION_UP, one, 9, 9));
		view.onTouchEvent(Game.touch(MotionEvent.ACTION_CANCEL, one, 0, 0));
		view.onTouchEvent(Game.touch(MotionEvent.ACTION_OUTSIDE, one, 0, 0));
		// Trace: a move gives 16 for the first pointer and 128 for the second. Lifting the second
		// pointer gives 64. Lifting the first, even through ACTION_POINTER_UP, gives 8. An
		// ACTION_UP of pointer 1 also gives 64. Cancel gives 1 and outside gives 2.
		assertEquals(Arrays.asList("native_on_touch(4, 1.0, 2.0)", "native_on_touch(32, 3.0, 4.0)",
				"native_on_touch(16, 5.0, 6.0)", "native_on_touch(128, 7.0, 8.0)", "native_on_touch(64, 7.0, 8.0)",
				"native_on_touch(8, 5.0, 6.0)", "native_on_touch(64, 9.0, 9.0)", "native_on_touch(8, 9.0, 9.0)",
				"native_on_touch(1, 0.0, 0.0)", "native_on_touch(2, 0.0, 0.0)"), Game.engine());
	}

	@Test
	public void backClosesTheVideoElseReachesTheEngine() {
		TapTheFrog2Activity activity = Game.start().get();
		NativeBridge.playVideo();
		// A back press while the intro plays only closes the video; the next one reaches the
		// engine.
		activity.onBackPressed();
		assertEquals(View.GONE, Game.video(activity).getVisibility());
		assertFalse(Game.engine().contains("native_back_pressed()"));
		activity.onBackPressed();
		assertTrue(Game.engine().contains("native_back_pressed()"));
	}

	@Test
	public void theIntroShowsOverTheGlViewUntilATapItsEndOrAnError() {
		TapTheFrog2Activity activity = Game.start().get();
		VideoView video = Game.video(activity);
		NativeBridge.playVideo();
		assertEquals("android.resource://com.cyreria.ttf2/raw/intro", shadowOf(video).getVideoPath());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, Game.gl(activity).getVisibility());
		video.onTouchEvent(Game.touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, 1, 1));
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.VISIBLE, Game.gl(activity).getVisibility());
		TapTheFrog2Activity.useLowResolutionVideo = true;
		NativeBridge.playVideo();
		TapTheFrog2Activity.useLowResolutionVideo = false;
		// With useLowResolutionVideo on, the intro_low resource is played instead of intro.
		assertEquals("android.resource://com.cyreria.ttf2/raw/intro_low", shadowOf(video).getVideoPath());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.GONE, video.getVisibility());
		NativeBridge.playVideo();
		// An error from the player also brings the GL view back.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.VISIBLE, Game.gl(activity).getVisibility());
	}

	@Test
	public void exitFinishesOnTheNextFrameAndEndsTheProcessWithZero() {
		ActivityController<TapTheFrog2Activity> controller = Game.start();
		// Exiting takes effect on the next frame drawn, not on this call.
		NativeBridge.exitGame();
		final int[] status = { -1 };
		SecurityManager previous = System.getSecurityManager();
		// The manager allows every permission, so it can be installed and removed again. It
		// records the exit status and throws, so System.exit cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int exitStatus) {
				status[0] = exitStatus;
				throw new SecurityException("exit");
			}
		});
		try {
			// The frame must reach System.exit, which the throwing checkExit turns into the
			// expected SecurityException.
			Game.renderer(controller.get()).onDrawFrame(null);
			fail();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(previous);
		}
		TapTheFrog2Activity.exitFlag = TapTheFrog2Activity.ExitFlag.Non;
		assertEquals(0, status[0]);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void shareOpensTheBrowserWithTheEncodedTextAndSurvivesAFailure() {
		TapTheFrog2Activity activity = Game.start().get();
		// The "*" in the URL is replaced by the encoded text, so "a b" becomes a%20b.
		NativeBridge.openShareUrl("http://share.example/?text=*", "a b");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://share.example/?text=a%20b", intent.getDataString());
		// A null URL starts no activity, and the call does not throw.
		NativeBridge.openShareUrl(null, "a b");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void savedStateAndResultsReachTheFacebookSession() {
		ActivityController<TapTheFrog2Activity> controller = Game.start();
		// The post signs in first, which stores a token in the preferences and in the session.
		NativeBridge.facebookPost("http://game.example/", "http://game.example/frog.png", "caption", "message", "Get it");
		Bundle state = new Bundle();
		// The saved state carries the same access token as the activity's own preferences.
		controller.saveInstanceState(state);
		assertEquals(controller.get().getPreferences(Context.MODE_PRIVATE).getString("access_token", null),
				state.getString("access_token"));
		controller.get().onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(Game.log("Facebook").contains("authorizeCallback(1, -1)"));
	}
}
