/*
 * Lists the images, or the videos, of one MediaStore album in a checkbox grid and hides the ones
 * the user selects. onCreate reads the album name, the video flag and a target path from the
 * intent, then starts LoadImagesTask, which queries MediaStore off the main thread and passes the
 * result to showImages. The lock menu item hands the selection to HideFilesTask with a
 * HideCallback, which drops the hidden items, passes the returned paths to AlbumViewerActivity and
 * closes the screen once the album is empty. onPause schedules a single SecurityCheckTask 500 ms
 * later.
 */
package com.norvomex.hidephoto.custompicturesgallery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.norvomex.hidephoto.AlbumViewerActivity;
import com.norvomex.hidephoto.CalculatorActivity;
import com.norvomex.hidephoto.MainActivity;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.applock.AppLockHelper;
import com.norvomex.hidephoto.data.AppSettings;
import com.norvomex.hidephoto.listener.HideListener;
import com.norvomex.hidephoto.move.HideFilesTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewImagePhotoActivity extends AppCompatActivity {
    private GridView gridView = null;
    PictureGridAdapter adapter;
    ArrayList<ImageItem> images;
    ActivityManager activityManager;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    AppSettings settings;
    /**
     * Intent extra passed unchanged to HideFilesTask.
     */
    String currentPath;
    /**
     * Picks the Video or Images content URI for the query and is passed on to the grid adapter.
     */
    boolean video;

    /**
     * Returns the album's files newest first, each marked enabled and cached, or an empty list
     * when the query has no rows or throws.
     */
    private ArrayList<ImageItem> queryImages(String albumName) {
        ArrayList<ImageItem> itemList = new ArrayList<ImageItem>();
        try {
            Cursor cursor = getContentResolver().query(
                    video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    "bucket_display_name = ?", new String[]{albumName},
                    "datetaken DESC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // The projection is null, so the path column is looked up by name.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    File file = new File(path);
                    // The constructor takes its arguments in the order path, enabled, display
                    // name, cached.
                    ImageItem item = new ImageItem(path, true, file.getName(), true);
                    itemList.add(item);
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPath = getIntent().getStringExtra("currentPath");
        video = getIntent().getBooleanExtra("video", false);
        // Keeps the screen on while this activity lives; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_images);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        settings = new AppSettings(getApplicationContext());
        AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        gridView = (GridView) findViewById(R.id.gridview);
        String albumName = getIntent().getStringExtra("albumName");
        getSupportActionBar().setTitle(albumName);
        // The query runs on a background thread, and onPostExecute hands the list to showImages on
        // the main thread.
        new LoadImagesTask(albumName).execute();
    }

    class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<ImageItem>> {
        private final String albumName;


        LoadImagesTask(String albumName) {
            this.albumName = albumName;
        }

        @Override
        protected ArrayList<ImageItem> doInBackground(Void... params) {

            return queryImages(albumName);
        }

        @Override
        protected void onPostExecute(ArrayList<ImageItem> result) {
            showImages(result);
        }
    }

    protected void showImages(ArrayList<ImageItem> result) {
        images = result;
        // For an empty album the adapter is left null, which is why the menu handler checks it
        // before use.
        if (images.size() < 1) {
            findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            adapter = new PictureGridAdapter(this, images, video);
            // Shows the checkboxes so cells can be selected for hiding.
            adapter.setCheckboxVisibility(View.VISIBLE);
            gridView.setAdapter(adapter);
        }

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_video_photo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch falls through to the superclass call at the end, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.item_selectall && adapter != null) {
            adapter.toggleSelectAll();
        } else if (item.getItemId() == R.id.item_lock) {
            // An empty album has no adapter and so nothing selected.
            ArrayList<ImageItem> selectedItems = adapter == null ? new ArrayList<ImageItem>() : adapter.getSelectedItems();
            if (selectedItems.isEmpty()) {
                Toast.makeText(this, "must select atleast One Image", Toast.LENGTH_LONG).show();
            } else {
                HideFilesTask task = new HideFilesTask(this, selectedItems, currentPath, settings, new HideCallback());
                task.execute();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    class HideCallback implements HideListener {

        @Override
        public void onHideError(String error) {
            Toast.makeText(getApplicationContext(), "Error hiding files", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onHideSuccess(ArrayList<ImageItem> imageItems, ArrayList<String> resultHide) {
            // ImageItem keeps Object equality, so only the exact instances passed back by the task
            // are removed.
            images.removeAll(imageItems);
            adapter.clearSelection();
            AlbumViewerActivity.instance.addItems(resultHide);
            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
            // Once the album has no items left, the album list is refreshed and this screen
            // closes.
            if (images.size() < 1) {
                NewImageAlbumActivity.instance.refreshAlbums();
                finish();
            }


        }
    }

    // Closes the hidden screens when a call is active, another app is in front, or the screen is off.
    class SecurityCheckTask extends TimerTask {

        @Override
        public void run() {
            try {
                // An exception here, such as a null foreground package, is only logged, and the
                // screen check below still runs.
                if (AppLockHelper.isCallActive(telephonyManager) || !AppLockHelper.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.instance.finish();
                    AlbumViewerActivity.instance.finish();
                    NewImageAlbumActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the screen is off, the open screens are closed and CalculatorActivity is
            // started with FLAG_ACTIVITY_CLEAR_TOP in their place.
            if (!AppLockHelper.isScreenOn(powerManager)) {
                MainActivity.instance.finish();
                AlbumViewerActivity.instance.finish();
                NewImageAlbumActivity.instance.finish();
                Intent intent = new Intent(getApplicationContext(), CalculatorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // The check runs once, 500 ms after pausing, on the Timer's own thread; it is skipped if
        // onCreate never set telephonyManager.
        if (telephonyManager != null)
            new Timer().schedule(new SecurityCheckTask(), 500);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
