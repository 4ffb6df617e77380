package com.cyreria.ttf2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, not a test: starts the game as Android does, under Robolectric. Robolectric
 * creates the Application from the manifest; this creates the activity named by the system
 * property "start" (the launcher activity by default), starts, resumes and focuses it, then plays
 * the GL thread's part, which Robolectric does not: the renderer's surface created, changed to
 * 800x480 and three frames drawn. An activity that finishes in onCreate is destroyed instead, as
 * Android does. README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start", "com.lansaria.ttf2.TapTheFrog2Activity");
		// An installed APK carries a signing certificate; Robolectric's package has none.
		shadowOf(TapTheFrog2.instance.getPackageManager()).getInternalMutablePackageInfo("com.cyreria.ttf2")
				.signatures = new Signature[] { new Signature("host start certificate".getBytes()) };

		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class));
		// Android applies the manifest's orientation before onCreate; Robolectric leaves it unspecified.
		Activity activity = controller.get();
		activity.setRequestedOrientation(
				activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
		controller.create();
		if (activity.isFinishing()) {
			System.out.println(name + " finished in onCreate");
			controller.destroy();
			return;
		}
		controller.start().postCreate(null).resume().visible().windowFocusChanged(true);

		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof GLSurfaceView) {
				GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(content.getChildAt(i), "renderer");
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, 800, 480);
				for (int frame = 0; frame < 3; frame++) {
					renderer.onDrawFrame(null);
				}
			}
		}
		System.out.println(name + " started");
	}
}
