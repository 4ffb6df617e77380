/*
 * Hosts the GL surface and hands its drawing, sizing and input to native code. MyRenderer runs on
 * the GL thread. Each frame calls native_gl_render unless TapTheFrog2Activity.enableGLRender is
 * off, a resize passes the new size on, and each surface creation calls native_gl_resume. Each
 * touch is reduced to a bit-flag code and a position for native_on_touch. The public natives are
 * also called from TapTheFrog2 and TapTheFrog2Activity.
 */
package com.cyreria.ttf2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlTTF2View extends GLSurfaceView
{
	private native static void native_gl_render();
	private native static void native_gl_resize(int width, int height);
	public static native  void native_gl_resume();
	public static native  void native_resume();
	public static native  void native_pause();
	private native static void native_on_touch(int iAction, float x, float y);
	public native static void native_start(String path, Object mAssetMgr, String dataDir, String locale);

	class MyRenderer implements GLSurfaceView.Renderer {
		public void onDrawFrame(GL10 gl) {
			if (TapTheFrog2Activity.enableGLRender)
				native_gl_render();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// The flag is only ever set, never cleared, so a 480x800 surface makes every later
			// playVideo call pick the intro_low clip.
			if (width <= 480)
				TapTheFrog2Activity.useLowResolutionVideo = true;
			
	        native_gl_resize(width, height);
	    }

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			native_gl_resume();
	    }
	}

	public GlTTF2View(Context context) {
		super(context);
		if (renderer == null)
			renderer = new MyRenderer();
		setRenderer(renderer);
		
		requestFocus();
		setFocusableInTouchMode(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override 
    public boolean onTouchEvent(MotionEvent event) {
		int iAction = -1;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: 	iAction = 0x4;  break;
		case MotionEvent.ACTION_UP: 	iAction = 0x8;  break;
		case MotionEvent.ACTION_MOVE:   iAction = 0x10; break;
		case MotionEvent.ACTION_CANCEL: iAction = 0x1;  break;
		case MotionEvent.ACTION_OUTSIDE:iAction = 0x2;  break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			// pointer index is packed into the action value
			int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			// Raw action 0x0105 masks to ACTION_POINTER_DOWN with index (0x0105 & 0xFF00) >> 8 =
			// 1, so the second finger's position is sent with code 0x20.
			native_on_touch(0x20, event.getX(index), event.getY(index));
			return true;
			}
		case MotionEvent.ACTION_POINTER_UP: {
			int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			native_on_touch(0x40, event.getX(index), event.getY(index));
			return true;
			}
		}
	    
	    // Actions with no mapping keep -1 and are not forwarded, though the event is still
	    // consumed.
	    if ( iAction > 0 )
			native_on_touch(iAction, event.getX(), event.getY());
	    
	    return true;
   }
	
	private static MyRenderer renderer = null;
}
