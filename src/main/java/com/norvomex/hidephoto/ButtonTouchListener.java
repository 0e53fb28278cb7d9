/*
 * Gives any view a press effect by playing the scale_btn animation on the touched view each time a
 * finger goes down.
 */
package com.norvomex.hidephoto;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

public class ButtonTouchListener implements View.OnTouchListener{
	Context context;

	public ButtonTouchListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_btn));
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still runs
		// after the animation starts.
		return false;
	}

}
