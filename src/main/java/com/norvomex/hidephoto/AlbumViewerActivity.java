/*
 * Lists one hidden folder's files in a grid and acts on them. onCreate reads the "path" extra and
 * decides from it whether the folder holds videos. It loads the folder's files, sorted by path,
 * into items and hands that list to ImageGridAdapter. addItems, removeItem and the delete/unhide
 * dialog all change that same list, then refresh the grid and the "no image" label. selectMode is
 * read by onPrepareOptionsMenu to swap between browse and selection actions, and back leaves it
 * before leaving the screen. On pause a one-shot timer task may close the hidden screens.
 */
package com.norvomex.hidephoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvomex.hidephoto.adapter.ImageGridAdapter;
import com.norvomex.hidephoto.adapter.ImageItem;
import com.norvomex.hidephoto.applock.AppLockHelper;
import com.norvomex.hidephoto.custompicturesgallery.NewImageAlbumActivity;
import com.norvomex.hidephoto.data.AppSettings;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the files of one hidden folder (extra "path") in a grid; opens pictures in
 * ImageViewerActivity and videos in VideoViewNEWActivity; adds, deletes and unhides files.
 */
public class AlbumViewerActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener, ImageGridAdapter.SelectionListener {
	/**
	 * Set in onCreate to the most recently created screen.
	 */
	public static AlbumViewerActivity instance;
	String path;
	/**
	 * True when path contains "/Videos1769/". It picks the video player on tap and the adapter's
	 * video mode, hides the slideshow item, and sets the MIME type given to the media store on
	 * unhide.
	 */
	boolean videoFolder;
	/**
	 * Read by onPrepareOptionsMenu and onBackPressed; changed only through setSelectMode.
	 */
	boolean selectMode;
	/**
	 * The list handed to the adapter and, in openViewer, to ImageViewerActivity.slideShowPhotos;
	 * changes here are followed by a refresh of the empty label.
	 */
	ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	ImageGridAdapter adapter;
	AppSettings settings;
	PowerManager powerManager;
	TelephonyManager telephonyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_images);
		instance = this;
		path = getIntent().getStringExtra("path");
		// Only a path with that segment inside it counts: ".../Videos1769/Trip" is a video folder,
		// while a path ending in "/Videos1769" with no trailing slash is not.
		videoFolder = path.contains("/Videos1769/");
		settings = new AppSettings(getApplicationContext());
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(new File(path).getName());
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		// listFiles gives null when path is not a readable directory; the grid then starts empty
		// and shows the empty label.
		File[] files = new File(path).listFiles();
		if (files != null) {
			// Files compare by their full paths, which inside one folder means by name.
			Arrays.sort(files);
			for (File file : files) {
				items.add(new ImageItem(file.getAbsolutePath()));
			}
		}
		adapter = new ImageGridAdapter(this, items, videoFolder);
		adapter.setSelectionListener(this);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		showEmptyMessage();
	}

	void showEmptyMessage() {
		findViewById(R.id.tvNoImage).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * New paths go after the existing items in the given order, not into the sorted order, and no
	 * duplicate check is made.
	 */
	public void addItems(ArrayList<String> paths) {
		for (String newPath : paths) {
			items.add(new ImageItem(newPath));
		}
		adapter.notifyDataSetChanged();
		showEmptyMessage();
	}

	/**
	 * position indexes items; an out-of-range value throws from ArrayList.remove.
	 */
	public void removeItem(int position) {
		items.remove(position);
		adapter.notifyDataSetChanged();
		showEmptyMessage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (videoFolder) {
			Intent intent = new Intent(this, VideoViewNEWActivity.class);
			intent.putExtra("videoPath", items.get(position).path);
			startActivity(intent);
		} else {
			openViewer(position, false);
		}
	}

	/**
	 * The list itself goes through a static field rather than the intent. play is true only from
	 * the slideshow menu item, which always opens at position 0.
	 */
	void openViewer(int position, boolean play) {
		ImageViewerActivity.slideShowPhotos = items;
		Intent intent = new Intent(this, ImageViewerActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("currentPath", path);
		intent.putExtra("play", play);
		startActivity(intent);
	}

	@Override
	public void onSelectionChanged(int count) {
		getSupportActionBar().setSubtitle(count + " selected");
	}

	/**
	 * Turning on only shows the check boxes; turning off clears the adapter's selection and the
	 * "selected" subtitle. Either way invalidateOptionsMenu makes onPrepareOptionsMenu run again
	 * so the menu matches the mode.
	 */
	void setSelectMode(boolean on) {
		selectMode = on;
		if (on) {
			adapter.setCheckMode(View.VISIBLE);
		} else {
			adapter.clearSelection();
			getSupportActionBar().setSubtitle(null);
		}
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.album_viewer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Browse mode shows add, select and, for pictures only, slideshow; select mode shows
		// select all, delete and unhide.
		menu.findItem(R.id.item_add).setVisible(!selectMode);
		menu.findItem(R.id.item_slideshow).setVisible(!selectMode && !videoFolder);
		menu.findItem(R.id.item_select).setVisible(!selectMode);
		menu.findItem(R.id.item_selectall).setVisible(selectMode);
		menu.findItem(R.id.item_delete).setVisible(selectMode);
		menu.findItem(R.id.item_unhide).setVisible(selectMode);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.item_add) {
			Intent intent = new Intent(this, NewImageAlbumActivity.class);
			intent.putExtra("currentPath", path);
			intent.putExtra("video", videoFolder);
			startActivity(intent);
		} else if (id == R.id.item_slideshow && !items.isEmpty()) {
			openViewer(0, true);
		} else if (id == R.id.item_select) {
			setSelectMode(true);
		} else if (id == R.id.item_selectall) {
			adapter.toggleAll();
		} else if (id == R.id.item_delete || id == R.id.item_unhide) {
			confirmSelectionAction(id == R.id.item_unhide);
		}
		// Returns true for every item, whether or not a branch handled it.
		return true;
	}

	void confirmSelectionAction(final boolean unhide) {
		// Taken once, before the dialog, so OK acts on the selection as it was when the menu item
		// was tapped.
		final ArrayList<ImageItem> selected = adapter.getSelectedItems();
		if (selected.isEmpty()) {
			AppConfig.showToast(this, "Nothing selected");
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage((unhide ? "Unhide " : "Delete ") + selected.size() + " file(s)?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (ImageItem selection : selected) {
							// An entry leaves items and the settings record only when its move or
							// delete succeeded; a file that failed stays listed.
							if (unhide ? unhideFile(new File(selection.path)) : new File(selection.path).delete()) {
								settings.removeHiddenEntry(new File(selection.path).getName());
								items.remove(selection);
							}
						}
						// Leaving select mode also clears the subtitle and rebuilds the menu for
						// browsing.
						setSelectMode(false);
						showEmptyMessage();
					}
				}).show();
	}

	/**
	 * Moves a file back to the folder it was taken from, or to the storage root when that was
	 * not recorded, and tells the media store about it.
	 */
	boolean unhideFile(File file) {
		// FileUtils.moveFile throws an IOException when the target already exists, so an unhide
		// never overwrites a same-named file; the toast reports it and the file stays hidden.
		String folder = settings.getOriginalFolder(file.getName());
		File target = new File(folder == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : folder, file.getName());
		try {
			FileUtils.moveFile(file, target);
		} catch (IOException e) {
			AppConfig.showToast(this, "Error ,File Unhide Failed..");
			return false;
		}
		// The MIME type follows the folder kind, not the file itself.
		AppConfig.addToGallery(getApplicationContext(), target, videoFolder ? "video/*" : "image/*");
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves select mode; only a second back closes the screen.
		if (selectMode) {
			setSelectMode(false);
		} else {
			super.onBackPressed();
		}
	}

	// Closes the hidden screens when a call is active, another app is in front, or the screen is off.
	class SecurityCheckTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread 500 ms after onPause. If a call is active, or usage
			// events show another package in front, both this screen and MainActivity close.
			// getForegroundPackage falls back to this app's package, so without usage data nothing
			// closes here.
			try {
				if (AppLockHelper.isCallActive(telephonyManager) || !AppLockHelper.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
					MainActivity.instance.finish();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A screen that went off also closes both screens and brings up CalculatorActivity.
			// With CLEAR_TOP, an existing calculator in the task has the activities above it
			// removed.
			if (!AppLockHelper.isScreenOn(powerManager)) {
				MainActivity.instance.finish();
				finish();
				Intent intent = new Intent(getApplicationContext(), CalculatorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onPause() {
		if (telephonyManager != null) {
			// A new Timer for each pause; its single task runs once, 500 ms later.
			new Timer().schedule(new SecurityCheckTask(), 500);
		}
		super.onPause();
	}
}
