/*
 * Robolectric tests that drive AlbumViewerActivity over real files in the emulated external
 * storage: listing, opening, adding and removing items, and selection followed by delete or
 * unhide. open creates the named empty files, launches the screen on the folder through the "path"
 * extra and drains the main looper so loading has finished. The helpers then reach the grid, the
 * empty label, menu items and the check boxes as a user would.
 */
package com.norvomex.hidephoto;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.norvomex.hidephoto.adapter.ImageGridAdapter;
import com.norvomex.hidephoto.data.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewerActivityTest {
	File storage = Environment.getExternalStorageDirectory();
	File pictures = new File(storage, "HidePhoto/Images1769/Pictures");
	/**
	 * Built on the same application as the activity, so records written here are the ones the
	 * activity reads.
	 */
	AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
	AlbumViewerActivity album;

	AlbumViewerActivity open(File folder, String... names) throws Exception {
		folder.mkdirs();
		for (String name : names) {
			new File(folder, name).createNewFile();
		}
		album = Robolectric.buildActivity(AlbumViewerActivity.class,
				new Intent().putExtra("path", folder.getPath())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return album;
	}

	GridView grid() {
		return (GridView) album.findViewById(R.id.gridview);
	}

	int empty() {
		return album.findViewById(R.id.tvNoImage).getVisibility();
	}

	void menu(int id) {
		album.onOptionsItemSelected(new RoboMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void check(int position) {
		// getView builds a fresh cell for the position and clicks its check box, which toggles
		// that item in the adapter's selection.
		grid().getAdapter().getView(position, null, grid()).findViewById(R.id.checkBox1).performClick();
	}

	void confirm() {
		// Presses the positive button of the latest dialog, then runs whatever the press posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsOpensAddsAndRemovesFiles() throws Exception {
		open(pictures, "b.jpg", "a.jpg");
		assertEquals(2, grid().getCount());
		assertEquals(View.GONE, empty());
		grid().performItemClick(null, 1, 1);
		Intent viewer = shadowOf(album).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals(pictures.getPath(), viewer.getStringExtra("currentPath"));
		// b.jpg sits at index 1 although it was created first, so the list is not in creation
		// order.
		assertEquals(new File(pictures, "b.jpg").getPath(), ImageViewerActivity.slideShowPhotos.get(1).path);
		menu(R.id.item_add);
		assertEquals(pictures.getPath(), shadowOf(album).getNextStartedActivity().getStringExtra("currentPath"));

		// addItems is reached through the static instance; one path is appended to the two files
		// shown, which makes three.
		AlbumViewerActivity.instance.addItems(new ArrayList<String>(Arrays.asList(new File(pictures, "c.jpg").getPath())));
		assertEquals(3, grid().getCount());
		album.removeItem(0);
		album.removeItem(0);
		album.removeItem(0);
		assertEquals(0, grid().getCount());
		assertEquals(View.VISIBLE, empty());

		// A folder under Videos1769 is shown with the play icon, and its item opens through a
		// videoPath extra instead of the picture viewer.
		File videos = new File(storage, "HidePhoto/Videos1769/Videos");
		open(videos, "v.mp4");
		assertEquals(View.VISIBLE, grid().getAdapter().getView(0, null, grid()).findViewById(R.id.ivPlaybtn).getVisibility());
		grid().performItemClick(null, 0, 0);
		assertEquals(new File(videos, "v.mp4").getPath(), shadowOf(album).getNextStartedActivity().getStringExtra("videoPath"));
	}

	@Test
	public void selectionIsDeletedOrUnhiddenToItsRecordedFolder() throws Exception {
		File camera = new File(storage, "DCIM/Camera");
		camera.mkdirs();
		// Only a.jpg and b.jpg get a recorded origin; c.jpg has none.
		settings.setOriginalFolder("a.jpg", camera.getPath());
		settings.setOriginalFolder("b.jpg", camera.getPath());
		open(pictures, "a.jpg", "b.jpg", "c.jpg");
		menu(R.id.item_select);
		menu(R.id.item_delete);
		assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
		// Positions 1 and 2 are b.jpg and c.jpg, so a.jpg is left in the grid.
		check(1);
		check(2);
		assertEquals("2 selected", album.getSupportActionBar().getSubtitle());
		menu(R.id.item_delete);
		confirm();
		assertFalse(new File(pictures, "b.jpg").exists() || new File(pictures, "c.jpg").exists());
		// Deleting a file also drops its recorded origin.
		assertNull(settings.getOriginalFolder("b.jpg"));
		assertEquals(1, grid().getCount());

		menu(R.id.item_select);
		menu(R.id.item_selectall);
		// With every item selected, unhide moves a.jpg to its recorded Camera folder and clears
		// its record.
		menu(R.id.item_unhide);
		confirm();
		assertTrue(new File(camera, "a.jpg").exists());
		assertFalse(new File(pictures, "a.jpg").exists());
		assertNull(settings.getOriginalFolder("a.jpg"));
		assertEquals(View.VISIBLE, empty());
	}

	@Test
	public void checkModeStartsWithNothingSelected() throws Exception {
		open(pictures, "a.jpg", "b.jpg");
		ImageGridAdapter adapter = (ImageGridAdapter) grid().getAdapter();
		// toggleAll before check mode selects both files, and entering check mode must clear that
		// selection.
		adapter.toggleAll();
		adapter.setCheckMode(View.VISIBLE);
		assertEquals(0, adapter.getSelectedItems().size());
		adapter.toggleAll();
		assertEquals(2, adapter.getSelectedItems().size());
	}
}
