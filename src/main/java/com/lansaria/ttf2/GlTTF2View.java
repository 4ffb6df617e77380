/*
 * Hosts the game's OpenGL surface and forwards touches and surface events to the native library
 * through NativeBridge. onTouchEvent turns Android multi-touch actions into the native side's own
 * integer codes. The inner renderer drives native resume, resize and per-frame rendering on the GL
 * thread. Static flags in TapTheFrog2Activity decide on each frame whether to render, do nothing,
 * or carry out the exit that NativeBridge.exitGame requested. In debug mode the native side is
 * given a fixed 480x320 size, and touch Y is shifted to match.
 */
package com.lansaria.ttf2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlTTF2View extends GLSurfaceView {
	
	/**
	 * Real surface size, recorded only in debug mode; getEventY reads realHeight.
	 */
	private int realWidth;
	private int realHeight;
	private MyRenderer renderer = null;
	private int debugWidth = 480;
	private int debugHeight = 320;
	/**
	 * When true, onSurfaceChanged reports debugWidth x debugHeight to native code instead of the
	 * real size.
	 */
	private boolean debug = false;
	/**
	 * Lets onDrawFrame log only the first frame it renders.
	 */
	private boolean firstStart = true;

	public GlTTF2View (Context context){
        super(context);
        renderer = new MyRenderer();
        setRenderer(renderer);
        requestFocus();
        setFocusableInTouchMode(true);
        firstStart = true;
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
        int action = -1;
        final int ACTION_UP = 8;
        // Each branch picks a native code; any action not listed leaves action at -1, so nothing
        // is sent below.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                action = 4;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                action = 32;
                // The pointer index is packed into the action bits, e.g. a second finger going
                // down gives index 1.
                int downIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                NativeBridge.native_on_touch(action, ev.getX(downIndex), getEventY(ev.getY(downIndex)));
                return true;
            case MotionEvent.ACTION_MOVE:
                int count = ev.getPointerCount();
                
                // Every moving pointer is reported, id 1 as 128 and id 0 as 16; pointers with any
                // other id are not reported.
                if (count > 0) {
                    for (int idx = 0; idx < count; idx++) {
                        final int id = ev.getPointerId(idx);
                        if (id == 1) {
                            NativeBridge.native_on_touch(128, ev.getX(idx), getEventY(ev.getY(idx)));    
                        } else 	if (id == 0){// id == 0
                            NativeBridge.native_on_touch(16, ev.getX(idx), getEventY(ev.getY(idx)));
                        }
                    }
                    return true;
                }
                action = 16;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                action = 64;
                int upIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // Goes by index, not id: lifting the pointer at index 0 reports 8, the same code
                // as a final ACTION_UP, and any other index reports 64.
                NativeBridge.native_on_touch(upIndex != 0 ? action : ACTION_UP, ev.getX(upIndex), getEventY(ev.getY(upIndex)));
                return true;
            case MotionEvent.ACTION_OUTSIDE:
                action = 2;
                break;
            case MotionEvent.ACTION_CANCEL:
                action = 1;
                break;
            case MotionEvent.ACTION_UP:
            	// The last finger up reports 8 only when it has pointer id 0, otherwise 64, as a
            	// pointer-up would.
            	if (ev.getPointerId(0) == 0)
            		action = ACTION_UP;
            	else action = 64;
        }
        
        if (action > 0) {
            NativeBridge.native_on_touch(action, ev.getX(), getEventY(ev.getY()));
        }
        // Returns true for every event, so the view keeps receiving the rest of each gesture.
        return true;
    }

    private float getEventY(float y) {
        // Maps touches into a debugHeight-tall band at the bottom of the real screen, e.g.
        // realHeight 800 and debugHeight 320 turn y 700 into 220.
        return debug ? y - (realHeight - debugHeight) : y;
    }
	
	class MyRenderer implements Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			NativeBridge.native_gl_resume();
		}
		
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			int finalWidth, finalHeight;
			if (debug) {
				realWidth = width;
				realHeight = height;
				finalWidth = debugWidth;
				finalHeight = debugHeight;
			} else {
				finalWidth = width;
				finalHeight = height;
			}
			
			// A width of 480 or less switches the intro video to its low-resolution file; nothing
			// in this code sets the flag back to false.
			if (finalWidth <= 480) {
				TapTheFrog2Activity.useLowResolutionVideo = true;
			}
			
			// resumeAlarm runs before the resize, and its activityActive guard makes it act only
			// on the first surface change after each pause.
			TapTheFrog2Activity.getActivity().resumeAlarm();
			NativeBridge.native_gl_resize(finalWidth, finalHeight);
		}	
		
		@Override
		public void onDrawFrame(GL10 gl) {
			// The ExitSignal raised by NativeBridge.exitGame is handled here, so the exit runs on
			// the GL thread; once the flag is Exit, frames draw nothing.
			if (TapTheFrog2Activity.exitFlag == TapTheFrog2Activity.ExitFlag.ExitSignal) {
				TapTheFrog2Activity.exitGame();
			} else if (TapTheFrog2Activity.exitFlag == TapTheFrog2Activity.ExitFlag.Exit) {
			} else if (TapTheFrog2Activity.enableGLRender) {
				if (firstStart) {
					Log.i("TTF", "onDrawFrame");
					firstStart = false;
				}			
				
				NativeBridge.native_gl_render();
			} else {
				firstStart = false;
			}
		}
	}
	
    public void onPause() {
        super.onPause();
    }
	public void onResume() {
        super.onResume();
        Log.d("TTF_gl", "onAttachedToWindow");
    }

}
