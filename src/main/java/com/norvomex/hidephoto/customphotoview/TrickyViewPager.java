/*
 * A ViewPager whose paging can be switched off: while locked it neither intercepts nor handles
 * touches, so every touch stays with the page's own views.
 */
package com.norvomex.hidephoto.customphotoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can be locked against swipes, and that ignores the pointer-index errors a
 * zoomed PhotoView's multi-touch can raise while the pager intercepts.
 */
public class TrickyViewPager extends ViewPager {
	private boolean locked;

	public TrickyViewPager(Context context) {
		super(context);
	}

	public TrickyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (locked) {
			return false;
		}
		try {
			// On an IllegalArgumentException the pager answers false, which leaves the gesture
			// with the child as if the pager had not wanted it.
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When locked, super is never called, so no drag or fling can change the page.
		return !locked && super.onTouchEvent(event);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
