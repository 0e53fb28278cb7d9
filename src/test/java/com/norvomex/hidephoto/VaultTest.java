/*
 * Robolectric tests of the main screen: its tabs, its drawer, back-to-exit, and the picture and
 * video folder grids. The tests check real directories under "HidePhoto" on external storage and
 * the original-folder records in AppSettings. start() builds MainActivity and settles its
 * background loads. Helpers then find a tab's fragment, read its grid titles, drive the create and
 * rename dialog and the long-press action list, and search the window for Snackbar text. Each test
 * creates files directly and checks both the disk and what the grid shows.
 */
package com.norvomex.hidephoto;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvomex.hidephoto.adapter.FolderItem;
import com.norvomex.hidephoto.data.AppSettings;
import com.norvomex.hidephoto.lockscreen.FolderFragment;
import com.norvomex.hidephoto.lockscreen.FolderListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvomex.hidephoto.TestSupport.settle;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
	/**
	 * Robolectric gives each test fresh external storage, and a new instance of this class
	 * computes these paths against it.
	 */
	File storage = Environment.getExternalStorageDirectory();
	File root = new File(storage, "HidePhoto");
	MainActivity main;
	AppSettings settings;

	@Before
	public void reset() {
		// static, and each test has its own external storage
		AppConfig.exportPath = null;
		// A separate AppSettings on the application context records and reads the original folder
		// of a file name; the asserts show the screens use the same records.
		settings = new AppSettings(RuntimeEnvironment.getApplication());
	}

	void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Settles so the folder lists loaded in the background are in the grids before anything is
		// read.
		settle();
	}


	<T extends Fragment> T tab(Class<T> type) {
		// Returns the first attached fragment of the requested type, or null if none is attached.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	static GridView grid(Fragment tab) {
		return (GridView) tab.getView().findViewById(R.id.gridView1);
	}

	/** The titles the folder grid shows, in its order. */
	static String titles(Fragment tab) {
		// Builds each row with a null convertView and appends its album title plus ";", so an
		// empty grid gives "" and one default folder gives "Pictures (0);".
		GridView grid = grid(tab);
		String all = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			all += ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvAlbumName)).getText() + ";";
		}
		return all;
	}

	static int position(Fragment tab, String name) {
		GridView grid = grid(tab);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Compares the item's full name rather than the shortened title, and fails the test if
			// the name is not listed.
			if (((FolderItem) grid.getAdapter().getItem(i)).name.equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Types the name into the shown create/rename dialog and presses its button. */
	static Dialog type(String name, int button) {
		// Works on whichever dialog was shown last, then idles so the Snackbar or grid update
		// posted by the button is run.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(name);
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static Dialog create(Fragment tab, String name) {
		tab.getView().findViewById(R.id.fab).performClick();
		return type(name, R.id.rlCreate);
	}

	/** Long-presses the folder and picks the action: 0 delete, 1 unhide and restore, 2 rename. */
	static void action(Fragment tab, String name, int which) {
		int at = position(tab, name);
		// Calls the long-click listener directly, with a null view and both position and id set to
		// the folder's index.
		grid(tab).getOnItemLongClickListener().onItemLongClick(grid(tab), null, at, at);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	static void restore(Fragment tab, String name, int destination) throws Exception {
		action(tab, name, 1);
		// The second list picks the destination: the asserts show 0 returns files to their
		// recorded folder or to the storage root, and 1 moves the folder to "HidePhoto/<name>".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(destination);
		settle();
	}

	boolean snackbar(String text) {
		// Uses StartApp.find, so only visible text counts.
		return StartApp.find(main.getWindow().getDecorView(), text) != null;
	}

	static File file(File dir, String name) throws Exception {
		// Creates the parent directories and an empty file; a file that already exists is left as
		// it is.
		dir.mkdirs();
		File f = new File(dir, name);
		f.createNewFile();
		return f;
	}

	@Test
	public void mainScreenOpensWithThreeTabsAndMakesTheFoldersOnAFreshStart() throws Exception {
		// Fresh storage has no "HidePhoto" folder; the first start creates one default folder per
		// tab, each listed with a count of 0.
		assertFalse(root.exists());
		start();
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
		assertEquals(3, tabs.getTabCount());
		assertEquals("Pictures", tabs.getTabAt(0).getText());
		assertEquals("Videos", tabs.getTabAt(1).getText());
		assertEquals("Applock", tabs.getTabAt(2).getText());
		assertNotNull(tabs.getTabAt(2).getIcon());
		assertTrue(new File(root, "Images1769/Pictures").isDirectory());
		assertTrue(new File(root, "Videos1769/Videos").isDirectory());
		assertEquals("Pictures (0);", titles(tab(FolderListFragment.class)));
		assertEquals("Videos (0);", titles(tab(FolderFragment.class)));
	}

	@Test
	public void drawerRowsOpenRateShareAndTheCalculator() throws Exception {
		start();
		RecyclerView drawer = (RecyclerView) main.findViewById(R.id.mrecyclerView);
		assertEquals(4, drawer.getAdapter().getItemCount());
		// rows report one past their title index: row 2 is "Rate us"
		drawer.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.norvomex.hidephoto", rate.getDataString());
		drawer.findViewHolderForAdapterPosition(3).itemView.performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("text/plain", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		assertFalse(main.isFinishing());
		// Row 1 finishes the main screen and starts the calculator.
		drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertTrue(main.isFinishing());
		assertEquals(CalculatorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		start();
		// The first back press shows the Snackbar. After 2100 ms of looper time the window has
		// passed, so the next press counts as a first press again, and only a third press
		// finishes.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(snackbar("Click back again to exit"));
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pictureFoldersCreateRenameRestoreDeleteOpen() throws Exception {
		start();
		FolderListFragment tab = tab(FolderListFragment.class);
		// A blank name is refused and the dialog stays open, so type() reuses it; "trip" is then
		// created with its first letter capitalised as "Trip".
		Dialog dialog = create(tab, "  ");
		assertTrue(snackbar("Please Enter Folder Name"));
		type("trip", R.id.rlCreate);
		assertFalse(dialog.isShowing());
		assertTrue(new File(root, "Images1769/Trip").isDirectory());
		// Typing "trip" again matches the existing "Trip", so the dialog stays open with an error.
		dialog = create(tab, "trip");
		assertTrue(dialog.isShowing());
		assertTrue(snackbar("Folder already exists."));
		dialog.dismiss();
		// a name the file system refuses leaves the folder as it was
		action(tab, "Trip", 2);
		type("Trips 24/25", R.id.rlRename).dismiss();
		assertTrue(snackbar("Folder could not be renamed. choose different name"));
		assertTrue(new File(root, "Images1769/Trip").isDirectory());
		assertTrue(titles(tab).contains("Trip (0);"));

		File camera = new File(storage, "DCIM/Camera");
		// Counts include files in subfolders: one file in "Trip" and one in "Trip/sub" give "Trip
		// (2)".
		file(new File(root, "Images1769/Trip"), "annulled.jpg");
		file(new File(root, "Images1769/Trip/sub"), "b.jpg");
		// Only annulled.jpg gets a recorded origin, so the two files restore to different places.
		settings.setOriginalFolder("annulled.jpg", camera.getPath());
		assertTrue(titles(tab).contains("Trip (2);"));
		action(tab, "Trip", 2);
		// Renaming to the other folder's name is refused and keeps the rename dialog open.
		dialog = type("Pictures", R.id.rlRename);
		assertTrue(dialog.isShowing());
		assertTrue(snackbar("Folder already exists. choose different name"));
		type("Holiday trips", R.id.rlRename);
		assertFalse(new File(root, "Images1769/Trip").exists());
		// a 13-character name is shortened to 12 and ".."
		assertTrue(titles(tab).contains("Holiday trip.. (2);"));

		// annulled.jpg goes back where it was taken; b.jpg, never recorded, to the storage root
		restore(tab, "Holiday trips", 0);
		assertTrue(new File(camera, "annulled.jpg").exists());
		// Restoring removes the file's record, deletes the emptied folder, and leaves only the
		// default folder in the grid.
		assertNull(settings.getOriginalFolder("annulled.jpg"));
		assertTrue(new File(storage, "b.jpg").exists());
		assertFalse(new File(root, "Images1769/Holiday trips").exists());
		assertEquals("Files are restored at location from where it was taken", ShadowToast.getTextOfLatestToast());
		assertEquals("Pictures (0);", titles(tab));

		file(new File(root, "Images1769/Pictures"), "d.jpg");
		settings.setOriginalFolder("d.jpg", camera.getPath());
		// Clicking a folder opens the album screen with the folder's full path in the "path"
		// extra.
		grid(tab).performItemClick(null, 0, 0);
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumViewerActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(new File(root, "Images1769/Pictures").getPath(), album.getStringExtra("path"));
		action(tab, "Pictures", 0);
		// The delete action opens a confirmation dialog, and its delete button starts the
		// background removal.
		ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
		// the grid's list changes only once the result is back on the UI thread
		TestSupport.background();
		// The folder is still listed because the background work ran but its result has not yet
		// reached the UI thread.
		assertEquals(1, FolderListFragment.folders.size());
		settle();
		assertFalse(new File(root, "Images1769/Pictures").exists());
		// Deleting a folder also clears the record of each file inside it.
		assertNull(settings.getOriginalFolder("d.jpg"));
		assertEquals("", titles(tab));
	}

	@Test
	public void videoFoldersCreateRenameRestoreToAppFolderDelete() throws Exception {
		start();
		FolderFragment tab = tab(FolderFragment.class);
		// An empty name is refused as a blank one is; "summer clips" becomes "Summer clips", and
		// its 12 characters fit the title unshortened.
		create(tab, "");
		assertTrue(snackbar("Please Enter Folder Name"));
		type("summer clips", R.id.rlCreate);
		assertTrue(new File(root, "Videos1769/Summer clips").isDirectory());
		// 12 characters are shown whole
		assertTrue(titles(tab).contains("Summer clips (0);"));
		create(tab, "summer clips").dismiss();
		// On this tab a duplicate name is reported by a toast, not a Snackbar.
		assertEquals("Error!! Directory already exists.", ShadowToast.getTextOfLatestToast());
		action(tab, "Summer clips", 2);
		type("Videos", R.id.rlRename).dismiss();
		// The rename errors differ from the picture tab's: a taken name and a refused name each
		// have their own Snackbar.
		assertTrue(snackbar("same name already exists. try another name"));
		action(tab, "Summer clips", 2);
		type("Summer 24/25", R.id.rlRename).dismiss();
		assertTrue(snackbar("could not rename. try another name"));
		assertTrue(new File(root, "Videos1769/Summer clips").isDirectory());

		file(new File(root, "Videos1769/Summer clips"), "annulled.mp4");
		// Destination 1 moves the folder out of "Videos1769" into "HidePhoto" under its own name,
		// whatever the records say.
		restore(tab, "Summer clips", 1);
		assertTrue(new File(root, "Summer clips/annulled.mp4").exists());
		assertFalse(new File(root, "Videos1769/Summer clips").exists());
		assertEquals("File are restored at sdcard/HidePhoto", ShadowToast.getTextOfLatestToast());

		file(new File(root, "Videos1769/Videos"), "w.mp4");
		// The record for w.mp4 is set so the delete below can be shown to clear it.
		settings.setOriginalFolder("w.mp4", storage.getPath());
		action(tab, "Videos", 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
		TestSupport.background();
		assertEquals(1, FolderFragment.folders.size());
		settle();
		assertFalse(new File(root, "Videos1769/Videos").exists());
		assertNull(settings.getOriginalFolder("w.mp4"));
		assertEquals("", titles(tab));
	}
}
