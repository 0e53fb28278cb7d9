package com.norvomex.hidephoto.customphotoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable picture that ImageViewerActivity pages; the zooming is PhotoView's.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
