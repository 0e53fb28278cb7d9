/*
 * Subclass of the PhotoView library's zoomable image view; both constructors route single taps to
 * ImageViewerActivity.activeInstance.toggleUI. The listener holds no state and reads the static
 * field at tap time, so every such view acts on whatever instance that field then holds.
 */
package com.norvomex.hidephoto.customphotoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norvomex.hidephoto.ImageViewerActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoomable picture that ImageViewerActivity pages; the zooming is PhotoView's. A tap on it
 * hides or shows the viewer's controls.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
		setOnViewTapListener(new ToggleControlsListener());
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnViewTapListener(new ToggleControlsListener());
	}

	static class ToggleControlsListener implements PhotoViewAttacher.OnViewTapListener {
		@Override
		public void onViewTap(View view, float x, float y) {
			ImageViewerActivity.activeInstance.toggleUI();
		}
	}
}
