package com.lansaria.ttf2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game as the start command does, and reads what reached the stand-ins' logs.
 */
public final class Game {

	/** An installed APK carries a signing certificate; Robolectric's package has none. */
	public static void sign() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.cyreria.ttf2").signatures =
				new Signature[] { new Signature("test certificate".getBytes()) };
	}

	/** The launcher activity created, started, resumed and focused, in a new process's store. */
	public static ActivityController<TapTheFrog2Activity> start() {
		sign();
		BillingHelper.dispose();
		return oriented(Robolectric.buildActivity(TapTheFrog2Activity.class)).setup().windowFocusChanged(true);
	}

	/** Android applies the manifest's orientation before onCreate; Robolectric leaves it unspecified. */
	public static <T extends Activity> ActivityController<T> oriented(ActivityController<T> controller) {
		try {
			controller.get().setRequestedOrientation(controller.get().getPackageManager()
					.getActivityInfo(controller.get().getComponentName(), 0).screenOrientation);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		return controller;
	}

	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** What reached the engine stand-in. */
	public static List<String> engine() {
		return log("ttf2");
	}

	public static <T> T child(Activity activity, Class<T> type) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (type.isInstance(content.getChildAt(i)))
				return type.cast(content.getChildAt(i));
		return null;
	}

	public static GLSurfaceView gl(Activity activity) {
		return child(activity, GLSurfaceView.class);
	}

	public static VideoView video(Activity activity) {
		return child(activity, VideoView.class);
	}

	public static GLSurfaceView.Renderer renderer(Activity activity) {
		return ReflectionHelpers.getField(gl(activity), "renderer");
	}

	/** A touch with pointers of the given ids at the given x, y pairs. */
	public static MotionEvent touch(int action, int[] ids, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
