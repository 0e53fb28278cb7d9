/*
 * Static values shared across screens, plus two helpers: a long toast and a media-store scan
 * request. The fields stay null or zero until assigned, so readers depend on MainActivity having
 * set them in the same process.
 */
package com.norvomex.hidephoto;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import java.io.File;

/**
 * App-wide values that MainActivity fills in on start, and two small helpers the screens share.
 */
public class AppConfig {
	public static Typeface typeface;
	/** The app's storage root, <external storage>/<app_name>; hidden folders live below it. */
	public static String appDataPath;
	/** The "Calculator folder in memory" that unhidden files go to when not sent back. */
	public static String exportPath;
	/**
	 * Both zero until assigned.
	 */
	public static int screenWidth, screenHeight;

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** Tells the media store about a restored file, so the gallery shows it again. */
	public static void addToGallery(Context context, File file, String mimeType) {
		// The scan is requested with no callback, so callers neither wait for nor learn its
		// result.
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
				new String[]{mimeType}, null);
	}
}
