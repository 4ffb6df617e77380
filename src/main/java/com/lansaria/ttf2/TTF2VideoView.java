package com.lansaria.ttf2;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * Video view whose only touch behaviour is to end the intro on a tap, for the lansaria activity.
 */
class TTF2VideoView extends VideoView {	
	public TTF2VideoView(Context context) {
		super(context);
	}
	
	@Override 
    public boolean onTouchEvent(MotionEvent event) {
		int iAction = -1;
		// The raw action is compared, unmasked, so only a first-finger down matches. Every event
		// is consumed either way.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: iAction = 0; break;
		default: ;
		}
	    
	    if ( iAction >= 0 )
	    	TapTheFrog2Activity.stopVideo();
	    
	    return true;
   }
}
