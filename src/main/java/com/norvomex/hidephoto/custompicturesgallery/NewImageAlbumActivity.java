/*
 * Lists one grid cell per media-store bucket of pictures, or of videos when the "video" extra is
 * true, and forwards a tapped bucket's name with the currentPath and video extras to
 * NewImagePhotoActivity. onCreate reads the extras and builds the grid, and refreshAlbums repeats
 * the query on every onRestart so the list follows changes made in the meantime. Each onPause
 * schedules a SecurityCheckTask on a new Timer half a second later, and that task may close this
 * screen together with MainActivity and AlbumViewerActivity.
 */
package com.norvomex.hidephoto.custompicturesgallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvomex.hidephoto.AlbumViewerActivity;
import com.norvomex.hidephoto.CalculatorActivity;
import com.norvomex.hidephoto.MainActivity;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.applock.AppLockHelper;
import com.norvomex.hidephoto.custovideogallery.VideoFolderAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The device's picture albums (or video albums with the extra "video"); a tap opens the album's
 * files in NewImagePhotoActivity to be hidden into currentPath.
 */
public class NewImageAlbumActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the most recently created instance, so other code can reach this screen
     * statically.
     */
    public static NewImageAlbumActivity instance;
    GridView gridView;
    ArrayList<ImageItem> albums;
    String currentPath;
    boolean video;
    PowerManager powerManager;
    TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        currentPath = getIntent().getStringExtra("currentPath");
        // Defaults to pictures when the extra is missing; the flag picks both the queried content
        // URI and the adapter class.
        video = getIntent().getBooleanExtra("video", false);
        setContentView(R.layout.activity_video_images);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new AlbumClickListener());
        refreshAlbums();
    }

    // One item per distinct bucket, the bucket of the newest file first.
    private ArrayList<ImageItem> queryAlbums() {
        ArrayList<ImageItem> albumList = new ArrayList<ImageItem>();
        ArrayList<String> names = new ArrayList<String>();
        try {
            Cursor cursor = getContentResolver().query(
                    video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"bucket_display_name"}, null, null, "datetaken DESC");
            // names is searched linearly for each row, so a bucket already added is skipped.
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!names.contains(name)) {
                    names.add(name);
                    albumList.add(new ImageItem(null, true, name, true));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albumList;
    }

    public void refreshAlbums() {
        albums = queryAlbums();
        // With no albums the grid is hidden and the tvNoImage label is shown instead; no adapter
        // is set.
        if (albums.size() < 1) {
            findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else if (video) {
            gridView.setAdapter(new VideoFolderAdapter(this, albums));
        } else {
            gridView.setAdapter(new ImageGridAdapter(this, albums, false));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshAlbums();
    }

    /**
     * position indexes albums directly, which matches the grid because its adapter was built from
     * that same list.
     */
    class AlbumClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(NewImageAlbumActivity.this, NewImagePhotoActivity.class);
            intent.putExtra("albumName", albums.get(position).fileName);
            intent.putExtra("currentPath", currentPath);
            intent.putExtra("video", video);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // Closes the hidden screens when a call is active, another app is in front, or the screen is off.
    class SecurityCheckTask extends TimerTask {

        @Override
        public void run() {
            try {
                // Either condition finishes all three screens; an exception in these lookups is
                // printed, and the screen-off check below still runs.
                if (AppLockHelper.isCallActive(telephonyManager) || !AppLockHelper.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.instance.finish();
                    AlbumViewerActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Screen off also starts CalculatorActivity with FLAG_ACTIVITY_CLEAR_TOP, so the
            // calculator is started in place of the closed screens.
            if (!AppLockHelper.isScreenOn(powerManager)) {
                MainActivity.instance.finish();
                AlbumViewerActivity.instance.finish();
                Intent intent = new Intent(getApplicationContext(), CalculatorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // The check runs 500 ms after the pause on the Timer's own thread, so it sees the state
        // after the pause has taken effect; no check is scheduled when the telephony service is
        // unavailable.
        if (telephonyManager != null)
            new Timer().schedule(new SecurityCheckTask(), 500);
        super.onPause();
    }
}
