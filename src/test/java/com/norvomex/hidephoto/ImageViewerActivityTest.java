/*
 * Robolectric tests of ImageViewerActivity as reached from AlbumViewerActivity, over three written
 * pictures whose origin is recorded as DCIM/Camera. They cover paging with wrap-around, delete,
 * unhide to the recorded folder, to the app folder or to the storage root, and the slideshow
 * timer. Time is moved on by hand: idle runs main-looper work due within a second, draw renders
 * the window so pager smooth scrolls advance, and settle also waits for background work before its
 * results reach the screens.
 */
package com.norvomex.hidephoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvomex.hidephoto.data.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimerTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
    File root = Environment.getExternalStorageDirectory();
    File album = new File(root, "HidePhoto/Images1769/Pictures");
    File camera = new File(root, "DCIM/Camera");
    AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
    /**
     * Both screens are kept, so tests can read the album's grid after the viewer finishes and can
     * drive the viewer's lifecycle.
     */
    AlbumViewerActivity albumScreen;
    ActivityController<ImageViewerActivity> viewerScreen;

    @Before
    public void setUp() throws Exception {
        album.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c_long_holiday_picture.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(album, name));
            // Each file holds its own name as bytes, so the pictures are not empty.
            out.write(name.getBytes());
            out.close();
            settings.setOriginalFolder(name, camera.getPath());
        }
        // Resets AppConfig.exportPath so a value set by an earlier test cannot carry over.
        AppConfig.exportPath = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Background tasks finish, then their results reach the screens. */
    static void settle() throws Exception {
        TestSupport.settle();
        idle();
    }

    /** The album screen of the folder, then a tap on the picture at position, as the app does. */
    ImageViewerActivity open(int position) {
        albumScreen = Robolectric.buildActivity(AlbumViewerActivity.class,
                new Intent().putExtra("path", album.getPath())).setup().get();
        idle();
        GridView grid = (GridView) albumScreen.findViewById(R.id.gridview);
        // The click goes through the grid as a tap would, and the viewer is then built from the
        // intent the album screen started, so it gets the same extras.
        grid.performItemClick(grid.getChildAt(position), position, position);
        viewerScreen = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(albumScreen).getNextStartedActivity()).setup();
        ImageViewerActivity viewer = viewerScreen.get();
        idle();
        return viewer;
    }

    /** Time passes and the screen is drawn, which moves a smooth scroll on as a display would. */
    static void draw(Activity activity) {
        idle();
        // A 1×1 bitmap is enough: it is the drawing, not the pixels, that advances the scroll.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    static void click(ImageViewerActivity viewer, int id) {
        viewer.findViewById(id).performClick();
        draw(viewer);
    }

    static void shows(ImageViewerActivity viewer, int page, String name) {
        assertEquals(page, viewer.pager.getCurrentItem());
        // Long names are cut: c_long_holiday_picture.jpg, 26 characters, shows as its first 15
        // characters followed by two dots.
        assertEquals(name, ((TextView) viewer.findViewById(R.id.tv_imagename)).getText().toString());
    }

    int albumCount() {
        return ((GridView) albumScreen.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    /** Unhide of the picture at position, through both dialogs, choosing destination choice. */
    void unhide(int position, int choice) throws Exception {
        ImageViewerActivity viewer = open(position);
        click(viewer, R.id.btnExport);
        // rlDelete is also the confirming button of this first dialog; the second dialog lists the
        // two destinations, 0 being the recorded folder and 1 the app folder.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        idle();
        AlertDialog destinations = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Real Path from where taken", "Calculator Folder in memory"},
                shadowOf(destinations).getItems());
        shadowOf(destinations).clickOnItem(choice);
        settle();
        // A finished unhide closes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void opensAtThePositionPagesAndWrapsAround() {
        ImageViewerActivity viewer = open(1);
        shows(viewer, 1, "b.jpg");
        click(viewer, R.id.btnNext);
        shows(viewer, 2, "c_long_holiday_..");
        click(viewer, R.id.btnNext);
        // Next on the last page wraps to page 0, and Previous on page 0 wraps to the last page.
        shows(viewer, 0, "a.jpg");
        click(viewer, R.id.btnPrevious);
        shows(viewer, 2, "c_long_holiday_..");
        click(viewer, R.id.btnPrevious);
        shows(viewer, 1, "b.jpg");
    }

    @Test
    public void deleteAfterConfirmRemovesTheShownFile() throws Exception {
        ImageViewerActivity viewer = open(0);
        // Opening at a.jpg and stepping once means the deleted file is b.jpg, the one shown, not
        // the one opened.
        click(viewer, R.id.btnNext);
        click(viewer, R.id.btnDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        settle();
        assertFalse(new File(album, "b.jpg").exists());
        assertTrue(new File(album, "a.jpg").exists());
        assertEquals(2, albumCount());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void unhideMovesThePictureBackToWhereItWasTaken() throws Exception {
        unhide(1, 0);
        File restored = new File(camera, "b.jpg");
        assertTrue(restored.exists());
        assertFalse(new File(album, "b.jpg").exists());
        assertNull(settings.getOriginalFolder("b.jpg"));
        assertEquals(camera.getPath(), settings.getOriginalFolder("a.jpg"));
        // The restored path was handed to the media scanner, and the album now shows two pictures.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(restored.getPath()));
        assertEquals(2, albumCount());
        // A folder whose name holds "null" is known all the same.
        File annulled = new File(root, "DCIM/annulled");
        settings.setOriginalFolder("a.jpg", annulled.getPath());
        unhide(0, 0);
        assertTrue(new File(annulled, "a.jpg").exists());
    }

    @Test
    public void unhideTargetsTheAppFolderOrTheRootWhenNoFolderIsKnown() throws Exception {
        unhide(0, 1);
        // Choice 1 puts the file in the HidePhoto folder at the storage root and still clears its
        // record.
        assertTrue(new File(root, "HidePhoto/a.jpg").exists());
        assertNull(settings.getOriginalFolder("a.jpg"));
        // With a.jpg gone, position 0 is b.jpg; without its record, choice 0 falls back to the
        // storage root itself.
        settings.removeHiddenEntry("b.jpg");
        unhide(0, 0);
        assertTrue(new File(root, "b.jpg").exists());
        assertFalse(new File(album, "b.jpg").exists());
    }

    @Test
    public void slideshowTicksAtTheStoredSecondsAndAdvancesEachTick() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("interval", 60).commit();
        ImageViewerActivity viewer = open(0);
        click(viewer, R.id.btnPlay);
        // The stored 60 seconds becomes 60000 ms.
        assertEquals(60000, viewer.interval);
        assertEquals(View.GONE, viewer.findViewById(R.id.rlBottom).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnPause).getVisibility());
        for (int page : Arrays.asList(1, 2)) {
            // Each tick is run directly instead of waiting a minute, and it advances one page: 0
            // to 1, then 1 to 2.
            viewer.timerTask.run();
            draw(viewer);
            assertEquals(page, viewer.pager.getCurrentItem());
        }
        // A tap on the picture brings the controls, and Pause with them, back.
        View picture = viewer.pager.getChildAt(0);
        // Down and up 50 ms apart at the same point make a tap on the current page.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        draw(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.rlBottom).getVisibility());
        click(viewer, R.id.btnPause);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnPlay).getVisibility());
        // Leaving the viewer while it plays ends the slideshow's timer.
        click(viewer, R.id.btnPlay);
        // Destroying the viewer must cancel its Timer: scheduling on a cancelled Timer throws
        // IllegalStateException.
        viewerScreen.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> viewer.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
    }
}
