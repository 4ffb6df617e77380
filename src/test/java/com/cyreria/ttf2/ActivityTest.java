/*
 * Robolectric tests of the com.cyreria.ttf2 TapTheFrog2Activity. Each test builds it through
 * create(), drives one path (lifecycle, renderer, touch, intro video, Facebook, Flurry or share),
 * then compares the lists from Game.engine() and Game.log(tag) with the expected call texts.
 * ShadowLog.clear() before a check drops the entries written during creation, so only the later
 * steps are compared. Static flags set for a step are set back afterwards, because later steps
 * read them.
 */
package com.cyreria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.lansaria.ttf2.Game;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	/**
	 * Game.sign runs before the controller is built, and Game.oriented wraps the controller before
	 * create(), so both take effect before onCreate runs.
	 */
	private static ActivityController<TapTheFrog2Activity> create() {
		Game.sign();
		return Game.oriented(Robolectric.buildActivity(TapTheFrog2Activity.class)).create();
	}

	@Test
	public void startRunsTheEngineBuildsTheViewsThenTheLicenceCheckRefuses() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The engine's first entry is read before any activity is created, so native_start comes
		// from application start-up, with the APK path, assets, files directory and default
		// locale.
		assertEquals("native_start(" + app.getApplicationInfo().sourceDir + ", " + app.getAssets() + ", "
				+ app.getFilesDir() + ", " + Locale.getDefault() + ")", Game.engine().get(0));
		// The token saved here before create is what makes the session valid in the check below.
		app.getSharedPreferences("TapTheFrog2Activity", Context.MODE_PRIVATE).edit().putString("access_token", "saved")
				.commit();
		TapTheFrog2Activity activity = create().get();
		assertTrue(activity.facebook.isSessionValid());
		// The one PXR entry expected is the Base64 text of the SHA digest of the bytes of "test
		// certificate".
		byte[] digest = MessageDigest.getInstance("SHA").digest("test certificate".getBytes());
		assertEquals(Collections.singletonList(Base64.getEncoder().encodeToString(digest)), Game.log("PXR"));
		assertEquals(View.GONE, activity.videoView.getVisibility());
		assertEquals(View.VISIBLE, activity.myView.getVisibility());
		assertEquals(1, Game.log("Kiwi").size());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theEngineResumesOnlyWhenResumedAndFocusedAndPausesOnEveryPause() {
		ActivityController<TapTheFrog2Activity> controller = create();
		// Drops what creation logged, so the empty check below covers only start, resume and
		// visible.
		ShadowLog.clear();
		controller.start().resume().visible();
		assertTrue(Game.engine().isEmpty());
		// Trace: gaining focus while resumed gives native_resume. The pause gives native_pause.
		// Losing and regaining focus while paused gives nothing. The final resume, with focus
		// held, gives the second native_resume.
		controller.windowFocusChanged(true).pause().windowFocusChanged(false).windowFocusChanged(true).resume();
		assertEquals(Arrays.asList("native_resume()", "native_pause()", "native_resume()"), Game.engine());
		// Each resume ends the "Application turned to tray" timed event, the first one included,
		// and the pause starts it again.
		assertEquals(Arrays.asList("onStartSession(YOUR_FLURRY_API_KEY)", "logEvent(Application Launched, true)",
				"endTimedEvent(Application turned to tray)", "logEvent(Application turned to tray, true)",
				"endTimedEvent(Application turned to tray)"), Game.log("FlurryAgent"));
		assertNull(controller.get().onCreateDialog(1));
		// The result reaches Facebook's authorizeCallback with the request code and RESULT_OK,
		// which is -1.
		controller.get().onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(Collections.singletonList("authorizeCallback(1, -1)"), Game.log("Facebook"));
	}

	@Test
	public void theRendererAndTouchesReachTheEngine() {
		TapTheFrog2Activity activity = create().get();
		ShadowLog.clear();
		GLSurfaceView.Renderer renderer = Game.renderer(activity);
		TapTheFrog2Activity.useLowResolutionVideo = false;
		renderer.onSurfaceCreated(null, null);
		// A 480x320 surface turns useLowResolutionVideo on; it is reset so the flag does not carry
		// into later steps.
		renderer.onSurfaceChanged(null, 480, 320);
		assertTrue(TapTheFrog2Activity.useLowResolutionVideo);
		TapTheFrog2Activity.useLowResolutionVideo = false;
		renderer.onDrawFrame(null);
		// With enableGLRender off, this second frame adds no native_gl_render, so only one appears
		// in the expected list.
		TapTheFrog2Activity.enableGLRender = false;
		renderer.onDrawFrame(null);
		TapTheFrog2Activity.enableGLRender = true;
		int[] one = { 0 }, two = { 0, 1 };
		// Shifting 1 by ACTION_POINTER_INDEX_SHIFT makes the pointer actions below refer to the
		// second pointer. Its coordinates, 3,4 and then 5,6, are the ones expected.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE };
		for (int action : actions)
			activity.myView.onTouchEvent(Game.touch(action, one, 1, 2));
		activity.myView.onTouchEvent(Game.touch(MotionEvent.ACTION_POINTER_DOWN | second, two, 1, 2, 3, 4));
		activity.myView.onTouchEvent(Game.touch(MotionEvent.ACTION_POINTER_UP | second, two, 1, 2, 5, 6));
		// Codes per action: down 4, up 8, move 16, cancel 1, outside 2, second pointer down 32,
		// second pointer up 64.
		assertEquals(Arrays.asList("native_gl_resume()", "native_gl_resize(480, 320)", "native_gl_render()",
				"native_on_touch(4, 1.0, 2.0)", "native_on_touch(8, 1.0, 2.0)", "native_on_touch(16, 1.0, 2.0)",
				"native_on_touch(1, 1.0, 2.0)", "native_on_touch(2, 1.0, 2.0)", "native_on_touch(32, 3.0, 4.0)",
				"native_on_touch(64, 5.0, 6.0)"), Game.engine());
	}

	@Test
	public void theIntroPlaysUntilATapOrItsEnd() {
		TapTheFrog2Activity activity = create().get();
		// Playing the intro shows the video view and hides the GL view; a down tap on the video,
		// or completion, hides the video again.
		TapTheFrog2Activity.playVideo();
		assertEquals("android.resource://com.cyreria.ttf2/raw/intro", shadowOf(activity.videoView).getVideoPath());
		assertEquals(View.VISIBLE, activity.videoView.getVisibility());
		assertEquals(View.GONE, activity.myView.getVisibility());
		activity.videoView.onTouchEvent(Game.touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, 1, 1));
		assertEquals(View.GONE, activity.videoView.getVisibility());
		assertEquals(View.VISIBLE, activity.myView.getVisibility());
		TapTheFrog2Activity.playVideo();
		activity.onCompletion(null);
		assertEquals(View.GONE, activity.videoView.getVisibility());
	}

	@Test
	public void facebookPostAuthorizesSavesTheSessionAndOpensTheFeed() {
		TapTheFrog2Activity activity = create().get();
		// The third argument is stored as caption and the fourth as description, which is why the
		// expected text reads caption=message, description=caption.
		TapTheFrog2Activity.facebookPost("http://game.example/", "http://game.example/frog.png", "message", "caption",
				"Get it");
		List<String> facebook = Game.log("Facebook");
		// authorize with an empty permission list comes before the feed dialog.
		assertEquals("authorize([])", facebook.get(0));
		assertTrue(facebook.get(1).startsWith("dialog(feed, caption=message, description=caption, "
				+ "link=http://game.example/, "));
		// The expected properties object has its slashes written as \/.
		assertTrue(facebook.get(1).endsWith(", picture=http://game.example/frog.png, "
				+ "properties={\"Get it\":{\"text\":\"http:\\/\\/game.example\\/\",\"href\":\"http:\\/\\/game.example\\/\"}})"));
		// After sign-in, the session's token is stored in the activity's preferences.
		assertEquals(activity.facebook.getAccessToken(), activity.mPrefs.getString("access_token", null));
	}

	@Test
	public void flurryStaticsLogAndShareOpensTheEncodedUrl() {
		TapTheFrog2Activity activity = create().get();
		ShadowLog.clear();
		TapTheFrog2Activity.logFlurryEvent("level");
		TapTheFrog2Activity.logFlurryTimedEvent("round");
		TapTheFrog2Activity.endFlurryTimedEvent("round");
		TapTheFrog2Activity.logFlurryEventParam("score", "points", "10");
		assertEquals(Arrays.asList("logEvent(level)", "logEvent(round, true)", "endTimedEvent(round)",
				"logEvent(score, {points=10})"), Game.log("FlurryAgent"));
		// The text is URL-encoded and appended to the share URL, a space becoming %20.
		TapTheFrog2Activity.openShareUrl("http://share.example/?text=", "a b");
		assertEquals("http://share.example/?text=a%20b", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
