/*
 * Tests the video player reached the way the app reaches it. open() makes an empty clip in the
 * default videos folder, opens AlbumViewerActivity on that folder, taps the first cell, and builds
 * VideoViewNEWActivity from the intent the album started. The tests check that the shadow
 * VideoView got the clip's path and plays, that a touch shows the toolbar, and that back finishes.
 * They also check how the position and play state pass through different configuration changes.
 * idle() is shared from ImageViewerActivityTest.
 */
package com.norvomex.hidephoto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.norvomex.hidephoto.ImageViewerActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoViewNEWActivityTest {
    /**
     * The path is resolved against the per-test external storage, so open() creates the clip anew
     * in each test.
     */
    File clip = new File(Environment.getExternalStorageDirectory(), "HidePhoto/Videos1769/Videos/clip.mp4");

    /** The album screen of the video folder, then a tap on the clip, as the app does. */
    ActivityController<VideoViewNEWActivity> open() throws Exception {
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        AlbumViewerActivity album = Robolectric.buildActivity(AlbumViewerActivity.class,
                new Intent().putExtra("path", clip.getParent())).setup().get();
        // Lets the album load its grid so a first child exists before the tap.
        idle();
        GridView grid = (GridView) album.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ActivityController<VideoViewNEWActivity> player = Robolectric.buildActivity(
                VideoViewNEWActivity.class, shadowOf(album).getNextStartedActivity()).setup();
        idle();
        return player;
    }

    static VideoView video(ActivityController<VideoViewNEWActivity> player) {
        return (VideoView) player.get().findViewById(R.id.videoView1);
    }

    @Test
    public void playsTheClipTogglesTheToolbarOnTouchAndClosesOnBack() throws Exception {
        VideoViewNEWActivity activity = open().get();
        VideoView video = (VideoView) activity.findViewById(R.id.videoView1);
        // The shadow records the URI string the screen set, which is the clip's plain file path.
        assertEquals(clip.getPath(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        View toolbar = activity.findViewById(R.id.playtoolbar);
        assertEquals(View.GONE, toolbar.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to show the toolbar, which starts hidden as GONE.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Both down and up are dispatched as the platform would send them; the screen is finishing
        // once the pair has been handled.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positionAndPlayStateSurviveAConfigurationChange() throws Exception {
        ActivityController<VideoViewNEWActivity> player = open();
        VideoViewNEWActivity first = player.get();
        Configuration config = new Configuration(first.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame shows an orientation change is handled in place, without recreating the
        // activity, so playback simply continues.
        player.configurationChange(config);
        assertSame(first, player.get());
        assertTrue(video(player).isPlaying());

        video(player).seekTo(4000);
        video(player).pause();
        // Flipping the night-mode bits recreates the activity, and the new instance restores the
        // position of 4000 and the paused state.
        config.uiMode ^= Configuration.UI_MODE_NIGHT_MASK;
        player.configurationChange(config);
        idle();
        assertTrue(first != player.get());
        assertEquals(4000, video(player).getCurrentPosition());
        assertFalse(video(player).isPlaying());

        video(player).start();
        config.fontScale = 2;
        // After a font-scale change, playing resumes where it was, so both the position and the
        // play state survive.
        player.configurationChange(config);
        assertTrue(video(player).isPlaying());
        assertEquals(4000, video(player).getCurrentPosition());
    }
}
