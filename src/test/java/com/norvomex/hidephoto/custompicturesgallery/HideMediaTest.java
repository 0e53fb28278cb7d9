/*
 * Tests moving pictures and videos out of the device's albums into a vault folder. deviceFile
 * seeds a file under emulated external storage together with a row in MediaStoreProvider.
 * openAlbum walks from AlbumViewerActivity's add menu through NewImageAlbumActivity's album grid
 * to NewImagePhotoActivity, and leaves viewer, albums and albumsScreen set for later checks. check
 * ticks tiles, and lock runs the lock menu and waits with settle. Each test then checks the files
 * on disk, the original folder AppSettings keeps per file name, the rows left in the store and the
 * counts the three screens show.
 */
package com.norvomex.hidephoto.custompicturesgallery;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvomex.hidephoto.AlbumViewerActivity;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.data.AppSettings;
import com.norvomex.hidephoto.devicestub.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvomex.hidephoto.TestSupport.settle;

@RunWith(RobolectricTestRunner.class)
public class HideMediaTest {
    static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Robolectric's external storage directory, under which both the device albums and the vaults
     * are made.
     */
    File root = Environment.getExternalStorageDirectory();
    /**
     * Image vault folder, made in setUp so the move has a target.
     */
    File pictures = new File(root, "HidePhoto/Images1769/Pictures");
    AlbumViewerActivity viewer;
    NewImageAlbumActivity albums;
    /**
     * Kept so a test can take the album screen through stop and restart.
     */
    ActivityController<NewImageAlbumActivity> albumsScreen;

    @Before
    public void setUp() {
        // Serves the media authority, so the app's MediaStore queries and deletes reach in-memory
        // tables that start empty for each test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        pictures.mkdirs();
    }

    /** A file on the device, known to the media store; a missing one is only in the store. */
    File deviceFile(Uri table, String bucket, String name, long taken, boolean onDisk) throws Exception {
        // A device file sits at root/bucket/name, so the bucket is both its folder and its album
        // name.
        File file = new File(root, bucket + "/" + name);
        if (onDisk) {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // The file's content is its own name, so no file is empty.
            out.write(name.getBytes());
            out.close();
        }
        // These are the only columns the store has. A larger datetaken is listed first: in the
        // first test a (4), b (3) and c (2) fill positions 0, 1 and 2.
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("bucket_display_name", bucket);
        values.put("datetaken", taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file;
    }

    /**
     * Counts one bucket's rows, to see which rows the hiding deleted.
     */
    int inStore(Uri table, String bucket) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(table, null, "bucket_display_name = ?", new String[]{bucket}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    static GridView grid(android.app.Activity activity) {
        return (GridView) activity.findViewById(R.id.gridview);
    }

    /** From the album screen of the vault folder: add, then tap the album at that position. */
    NewImagePhotoActivity openAlbum(File vault, int position) throws Exception {
        // The viewer opens on the vault folder passed as path, and its add menu starts the album
        // picker.
        viewer = Robolectric.buildActivity(AlbumViewerActivity.class,
                new Intent().putExtra("path", vault.getPath())).setup().get();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_add));
        albumsScreen = Robolectric.buildActivity(NewImageAlbumActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup();
        albums = albumsScreen.get();
        // Lets the picker finish listing albums before its grid is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        grid(albums).performItemClick(grid(albums).getChildAt(position), position, position);
        // The photo screen is built from the intent the tap started; settle then waits for its
        // tiles.
        NewImagePhotoActivity photos = Robolectric.buildActivity(NewImagePhotoActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        settle();
        return photos;
    }

    static void check(NewImagePhotoActivity photos, int position) {
        // Ticks the checkbox inside the tile at that position, adding that item to the selection.
        grid(photos).getChildAt(position).findViewById(R.id.checkBox1).performClick();
    }

    static void lock(NewImagePhotoActivity photos) throws Exception {
        // Runs the lock action on the selection; settle waits for the moves to finish.
        photos.onOptionsItemSelected(new RoboMenuItem(R.id.item_lock));
        settle();
    }

    @Test
    public void hidesTwoPicturesOfAnAlbum() throws Exception {
        // The Download album, holding one older picture, is not the one opened at position 0, as
        // the title check shows.
        deviceFile(IMAGES, "Download", "d.jpg", 1, true);
        File a = deviceFile(IMAGES, "Camera", "a.jpg", 4, true);
        File b = deviceFile(IMAGES, "Camera", "b.jpg", 3, true);
        File c = deviceFile(IMAGES, "Camera", "c.jpg", 2, true);
        NewImagePhotoActivity photos = openAlbum(pictures, 0);
        assertEquals("Camera", photos.getSupportActionBar().getTitle());
        // Picture tiles hide the play icon, while video tiles show it.
        assertEquals(View.GONE, grid(photos).getChildAt(0).findViewById(R.id.ivPlaybtn).getVisibility());
        check(photos, 0);
        check(photos, 1);
        lock(photos);

        // The two ticked pictures left the Camera folder and now sit in the vault under the same
        // names; c stays.
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists());
        assertTrue(new File(pictures, "a.jpg").exists() && new File(pictures, "b.jpg").exists());
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        // The original folder is looked up by file name alone.
        assertEquals(a.getParent(), settings.getOriginalFolder("a.jpg"));
        assertEquals(b.getParent(), settings.getOriginalFolder("b.jpg"));
        // Both hidden rows were deleted from the store, leaving only c's.
        assertEquals(1, inStore(IMAGES, "Camera"));
        // The viewer now lists both hidden files and the album only c, and the album stays open.
        assertEquals(2, grid(viewer).getAdapter().getCount());
        assertEquals(1, grid(photos).getAdapter().getCount());
        assertFalse(photos.isFinishing());
        // Back to the albums, in two columns, with the store's count now.
        albumsScreen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid(albums).getNumColumns());
        // Albums are labelled as name (count), with the count taken after hiding.
        assertEquals("Camera (1)", ((TextView) grid(albums).getChildAt(0).findViewById(R.id.tvAlbumName)).getText().toString());
    }

    @Test
    public void hidesVideosAndClosesTheEmptiedAlbum() throws Exception {
        // Video vault; the picker opened from it lists only video albums, so the Camera picture
        // album is absent.
        File vault = new File(root, "HidePhoto/Videos1769/Videos");
        vault.mkdirs();
        deviceFile(IMAGES, "Camera", "p.jpg", 5, true);
        File v1 = deviceFile(VIDEOS, "Movies", "v1.mp4", 2, true);
        File v2 = deviceFile(VIDEOS, "Movies", "v2.mp4", 1, true);
        NewImagePhotoActivity photos = openAlbum(vault, 0);
        assertEquals(1, grid(albums).getCount());
        assertEquals("Movies (2)", ((TextView) grid(albums).getChildAt(0).findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals(View.VISIBLE, grid(photos).getChildAt(0).findViewById(R.id.ivPlaybtn).getVisibility());
        check(photos, 0);
        check(photos, 1);
        lock(photos);

        assertFalse(v1.exists() || v2.exists());
        assertTrue(new File(vault, "v1.mp4").exists() && new File(vault, "v2.mp4").exists());
        // Both videos came from Movies, so the folder recorded for v2 is v1's parent.
        assertEquals(v1.getParent(), new AppSettings(RuntimeEnvironment.getApplication()).getOriginalFolder("v2.mp4"));
        assertEquals(0, inStore(VIDEOS, "Movies"));
        // Only the hidden video rows go, and the picture row is untouched.
        assertEquals(1, inStore(IMAGES, "Camera"));
        assertEquals(2, grid(viewer).getAdapter().getCount());
        // the emptied album closes and the album list shows none left
        assertTrue(photos.isFinishing());
        assertEquals(View.VISIBLE, albums.findViewById(R.id.tvNoImage).getVisibility());
    }

    @Test
    public void lockingNothingSelectedMovesNothing() throws Exception {
        // With nothing ticked, lock only shows a toast: the file, its row and the empty vault all
        // stay as they were.
        File a = deviceFile(IMAGES, "Camera", "a.jpg", 1, true);
        NewImagePhotoActivity photos = openAlbum(pictures, 0);
        lock(photos);

        assertEquals("must select atleast One Image", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
        assertEquals(1, inStore(IMAGES, "Camera"));
        assertEquals(0, grid(viewer).getAdapter().getCount());
    }

    @Test
    public void selectAllTogglesAndAFileThatCannotMoveReportsAnError() throws Exception {
        File a = deviceFile(IMAGES, "Camera", "a.jpg", 3, true);
        // gone.jpg exists only as a store row, so moving it fails.
        File gone = deviceFile(IMAGES, "Camera", "gone.jpg", 2, false);
        NewImagePhotoActivity photos = openAlbum(pictures, 0);
        RoboMenuItem selectAll = new RoboMenuItem(R.id.item_selectall);
        // Select all toggles: the first press selects both tiles, the second clears them and the
        // third selects both again.
        photos.onOptionsItemSelected(selectAll);
        assertEquals(2, photos.adapter.getSelectedItems().size());
        photos.onOptionsItemSelected(selectAll);
        assertEquals(0, photos.adapter.getSelectedItems().size());
        photos.onOptionsItemSelected(selectAll);
        lock(photos);

        // a.jpg is hidden; gone.jpg stays listed, unselected, and is reported
        assertEquals("Error hiding files", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(pictures, "a.jpg").exists());
        assertFalse(a.exists());
        // No original folder is recorded for the file that failed to move.
        assertNull(new AppSettings(RuntimeEnvironment.getApplication()).getOriginalFolder(gone.getName()));
        // The one row left is gone.jpg's, because a.jpg's row was deleted.
        assertEquals(1, inStore(IMAGES, "Camera"));
        assertEquals(1, grid(viewer).getAdapter().getCount());
        assertEquals(1, grid(photos).getAdapter().getCount());
        // Locking clears the selection, even for the file that stayed.
        assertEquals(0, photos.adapter.getSelectedItems().size());
    }

    @Test
    public void anAlbumWithNoImagesLeftSelectsAndLocksNothing() throws Exception {
        // Opened directly with an album name and vault path while the store holds no rows, so the
        // album is empty.
        NewImagePhotoActivity photos = Robolectric.buildActivity(NewImagePhotoActivity.class,
                new Intent().putExtra("albumName", "Camera").putExtra("currentPath", pictures.getPath())).setup().get();
        settle();
        assertEquals(View.VISIBLE, photos.findViewById(R.id.tvNoImage).getVisibility());
        // Select all on an empty album selects nothing, so lock gives the same toast.
        photos.onOptionsItemSelected(new RoboMenuItem(R.id.item_selectall));
        lock(photos);
        assertEquals("must select atleast One Image", ShadowToast.getTextOfLatestToast());
    }
}
