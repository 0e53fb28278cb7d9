/*
 * Shows a full-screen, swipeable viewer over a static list of photo items that the caller fills.
 * Its controls step between photos, play a timed slideshow, shuffle, delete a photo, or move it
 * back out of the hidden folder. The pager adapter reads the shared static list directly, and
 * `currentPosition` decides which item the delete and unhide tasks act on; page scrolls, the
 * buttons and the slideshow timer all update it. Those background tasks show a blocking progress
 * dialog and act on the file. Each then removes the item from the album screen and the static list
 * and closes the viewer. When the activity pauses, a one-shot check a second later closes the
 * app's screens if a call is active, another app is in front or the screen is off; in the last
 * case it also opens the calculator screen.
 */
package com.norvomex.hidephoto;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;
import com.norvomex.hidephoto.ads.AdManager;
import com.norvomex.hidephoto.ads.AdMobHelper;
import com.norvomex.hidephoto.adapter.ImageItem;
import com.norvomex.hidephoto.applock.AppLockHelper;
import com.norvomex.hidephoto.customphotoview.PhotoView;
import com.norvomex.hidephoto.customphotoview.TrickyViewPager;
import com.norvomex.hidephoto.data.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ImageViewerActivity extends android.support.v7.app.AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Set in `onCreate` and used as the context for Glide loads and for the fade animations in
     * `toggleUI`, so both need the viewer to have been created first.
     */
    public static ImageViewerActivity activeInstance;
    public View rootView;
    ActivityManager activityManager;
    PhotoPagerAdapter adapter;
    ImageButton btnPause;
    CheckBox btnShuffle;
    ImageButton btnplay;
    /**
     * Folder path of the album passed in the `currentPath` extra; unhiding to the export folder
     * replaces this prefix in each file path.
     */
    String currentAlbum;
    /**
     * Index of the photo treated as current by delete, unhide, Next, Previous and the slideshow;
     * `onPageScrolled` overwrites it with the page the pager reports.
     */
    int currentPosition;
    /**
     * Milliseconds between slideshow ticks, used both as the first delay and as the period of the
     * timer.
     */
    int interval;
    RelativeLayout llBottom;
    RelativeLayout llTop;
    TrickyViewPager pager;
    ViewPager.PageTransformer pagerTransformer = new FadePageTransformer();
    PowerManager powerManager;
    int screenHeight;
    int screenWidth;
    boolean shuffle;
    Random shuffleGen;
    /**
     * Number of photos captured once in `onCreate`; Next, Previous, shuffle and the slideshow end
     * check all bound the position by this value rather than by the live list size.
     */
    int shuffleLength;
    public static ArrayList<ImageItem> slideShowPhotos;
    /**
     * Starts as a timer with nothing scheduled; Play replaces it, and `onDestroy` cancels
     * whichever timer is current.
     */
    Timer timer = new Timer();
    TimerTask timerTask;
    TelephonyManager telephonyManager;
    TextView tv_imagename;
    /**
     * Chosen in the destination dialog before `UnhideTask` is created, because `unhideFile` reads
     * it on the background thread. True restores to the recorded original folder; false uses the
     * export folder.
     */
    boolean restoreOriginal;

    /**
     * Fades pages by their offset from the centre. At position 0 alpha is 1.0, at 0.5 it is 0.3 +
     * 0.7 × 0.5 = 0.65, at ±1 it is 0.3, and any page beyond one width is fully transparent.
     */
    class FadePageTransformer implements ViewPager.PageTransformer {
        private float minAlpha = 0.3f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1.0f || position > 1.0f) {
                view.setAlpha(0.0f);
            } else {
                view.setAlpha(this.minAlpha + ((1.0f - this.minAlpha) * (1.0f - Math.abs(position))));
            }
        }
    }

    /**
     * Supplies pager pages straight from the static photo list, so removing an item and calling
     * `notifyDataSetChanged` shrinks the pager without any copy to update.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        public PhotoPagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return ImageViewerActivity.slideShowPhotos.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView imageView;
            String filePath = ImageViewerActivity.slideShowPhotos.get(position).path;
            // The check is case-sensitive on the path ending, so only paths ending in lowercase
            // "gif" take the animated branch; every other path is loaded as a still image.
            if (filePath.endsWith("gif")) {
                imageView = new ImageView(ImageViewerActivity.this.getApplicationContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.drawer_header);
                // The drawer header drawable shows until Ion replaces it with the animated GIF,
                // scaled to fit inside the page.
                Ion.with(imageView).centerInside().animateGif(AnimateGifMode.ANIMATE).load(filePath);
                ((ViewPager) container).addView(imageView);
                return imageView;
            }
            // Still images use a `PhotoView`, which is assigned to an `ImageView` variable, so the
            // cast in `destroyItem` holds for both kinds of page.
            imageView = new PhotoView(ImageViewerActivity.this);
            Glide.with(ImageViewerActivity.activeInstance).load(filePath).fitCenter().into(imageView);
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        /**
         * Removes the page view that `instantiateItem` added; the returned view itself serves as
         * the page key, which is why `isViewFromObject` compares by identity.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // Returns no adapter state, so the pager restores no pages from a saved instance;
            // `onCreate` sets the starting page from the intent instead.
            return null;
        }
    }

    /**
     * Timer thread body of the slideshow: each tick only posts `SlideAdvanceRunnable`, so the
     * pager and buttons are touched on the UI thread.
     */
    class SlideshowTimerTask extends TimerTask {

        class SlideAdvanceRunnable implements Runnable {

            @Override
            public void run() {
                // Once the position reaches the photo count, the runnable steps it back to the
                // last valid index and stops both task and timer. It also shows the controls again
                // if hidden and swaps Pause back to Play.
                if (ImageViewerActivity.this.currentPosition >= ImageViewerActivity.this.shuffleLength) {
                    ImageViewerActivity.this.currentPosition = ImageViewerActivity.this.currentPosition - 1;
                    ImageViewerActivity.this.timerTask.cancel();
                    ImageViewerActivity.this.timer.cancel();
                    if (ImageViewerActivity.this.llTop.getVisibility() != View.VISIBLE) {
                        ImageViewerActivity.this.toggleUI();
                    }
                    ImageViewerActivity.this.btnplay.setVisibility(View.VISIBLE);
                    ImageViewerActivity.this.btnPause.setVisibility(View.GONE);
                    return;
                }
                if (ImageViewerActivity.this.shuffle) {
                    // In shuffle mode any index from 0 to `shuffleLength` − 1 can come up,
                    // including the current one, and the shuffle slideshow never reaches the stop
                    // branch.
                    ImageViewerActivity.this.currentPosition = ImageViewerActivity.this.shuffleGen.nextInt(ImageViewerActivity.this.shuffleLength);
                    ImageViewerActivity.this.pager.setCurrentItem(ImageViewerActivity.this.currentPosition, true);
                    return;
                } else {
                    // Moves the pager one page on; onPageScrolled then keeps currentPosition on the
                    // page shown, so every tick advances. Past the last page the next tick takes
                    // the stop branch above.
                    ImageViewerActivity.this.pager.setCurrentItem(++ImageViewerActivity.this.currentPosition, true);
                    return;
                }
            }
        }

        @Override
        public void run() {
            ImageViewerActivity.this.runOnUiThread(new SlideAdvanceRunnable());
        }
    }

    /**
     * Deletes the given photo file off the UI thread, then updates both screens and closes the
     * viewer.
     */
    public class DeleteTask extends AsyncTask<Void, String, Void> {
        ProgressDialog pDialog;
        ImageItem photo;

        @Override
        protected Void doInBackground(Void... params) {
            // The return value of `delete` is not checked, so `onPostExecute` removes the item
            // from the lists whether or not the file went away.
            new File(this.photo.path).delete();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (this.pDialog != null && this.pDialog.isShowing()) {
                    this.pDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // The album screen's item is removed by index while the static list's item is removed
            // by object. The index works only while `currentPosition` still points at the photo
            // being deleted.
            AlbumViewerActivity.instance.removeItem(ImageViewerActivity.this.currentPosition);
            ImageViewerActivity.slideShowPhotos.remove(this.photo);
            ImageViewerActivity.this.adapter.notifyDataSetChanged();
            ImageViewerActivity.this.finish();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            this.pDialog = new ProgressDialog(ImageViewerActivity.this);
            this.pDialog.setTitle("Deleting");
            this.pDialog.setMessage("Deleting picture...");
            this.pDialog.setCancelable(false);
            // Deletion publishes no progress, and the unhide task fills the bar in percent.
            this.pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.pDialog.show();
            super.onPreExecute();
        }

        public DeleteTask(ImageItem photo) {
            this.photo = photo;
        }
    }

    /**
     * Moves the hidden photo to the destination picked in the destination dialog, reporting copy
     * progress as percent strings that `onProgressUpdate` turns into the bar value.
     */
    class UnhideTask extends AsyncTask<Void, String, Void> {
        ProgressDialog pDialog;
        ImageItem photo;

        class ErrorToastRunnable implements Runnable {

            @Override
            public void run() {
                Toast.makeText(ImageViewerActivity.this.getApplicationContext(), "Error ,File Unhide Failed..", Toast.LENGTH_LONG).show();
            }
        }

        public UnhideTask(ImageItem photo) {
            this.photo = photo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            unhideFile(new File(this.photo.path));
            return null;
        }

        /**
         * Tries a plain rename first. If that fails, it copies by stream and deletes the source.
         * If the copy throws, it falls back to the commons-io `moveFile`. On each success it drops
         * the hidden-file record and adds the target to the gallery.
         */
        private void unhideFile(File file) {
            AppSettings settings = new AppSettings(ImageViewerActivity.this.getApplicationContext());
            String absolutePath = file.getAbsolutePath();
            String targetPath;
            if (ImageViewerActivity.this.restoreOriginal) {
                // The original folder is looked up by file name in the app settings, so two hidden
                // files with the same name share one record.
                targetPath = settings.getOriginalFolder(file.getName()) + "/" + file.getName();
            } else {
                // Every occurrence of the album path in the absolute path is replaced. For
                // example, album "/v/Trips", export folder "/e" and file "/v/Trips/a.jpg" give
                // "/e/a.jpg".
                targetPath = absolutePath.replace(ImageViewerActivity.this.currentAlbum, AppConfig.exportPath);
            }
            // Fall back to the storage root when the destination folder is unknown
            if (targetPath.startsWith("null/")) {
                targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + file.getName();
            }
            File target = new File(targetPath);
            // Missing destination folders are created before the move, since neither rename nor
            // the stream copy creates them.
            File parentFile = target.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.renameTo(target)) {
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new FileInputStream(file);
                    output = new FileOutputStream(target);
                    byte[] buffer = new byte[1024];
                    long copied = 0L;
                    // The byte count from `available` is read once before copying and used as the
                    // total for the percent value.
                    int available = input.available();
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            output.flush();
                            output.close();
                            input.close();
                            if (!file.delete()) {
                                // If the plain delete fails, commons-io `forceDelete` is tried. It
                                // throws `IOException` when it also fails, which sends control to
                                // the fallback move below.
                                org.apache.commons.io.FileUtils.forceDelete(file);
                            }
                            settings.removeHiddenEntry(file.getName());
                            AppConfig.addToGallery(ImageViewerActivity.this.getApplicationContext(), target, "image/*");
                            return;
                        }
                        copied += read;
                        // Uses long arithmetic so `100 * copied` cannot overflow on large files.
                        // With 4096 bytes available, the first 1024-byte read publishes 25 and the
                        // fourth publishes 100.
                        publishProgress(String.valueOf((int) (100L * copied / available)));
                        output.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                    // If the stream copy throws, its streams are closed and the whole move is
                    // retried through the helper. Only when that also fails does the user see an
                    // error toast.
                    org.apache.commons.io.IOUtils.closeQuietly(input);
                    org.apache.commons.io.IOUtils.closeQuietly(output);
                    try {
                        org.apache.commons.io.FileUtils.moveFile(file, target);
                        settings.removeHiddenEntry(file.getName());
                        AppConfig.addToGallery(ImageViewerActivity.this.getApplicationContext(), target, "image/*");
                    } catch (IOException e2) {
                        ImageViewerActivity.this.runOnUiThread(new ErrorToastRunnable());
                    }
                }
            } else {
                // The rename succeeded, so only the bookkeeping runs: the settings record is
                // removed and the gallery learns of the moved file.
                settings.removeHiddenEntry(file.getName());
                AppConfig.addToGallery(ImageViewerActivity.this.getApplicationContext(), target, "image/*");
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the move attempt. Like the delete task, it removes the
            // item at `currentPosition` from the album screen and this photo from the static list,
            // then finishes.
            this.pDialog.dismiss();
            AlbumViewerActivity.instance.removeItem(ImageViewerActivity.this.currentPosition);
            ImageViewerActivity.slideShowPhotos.remove(this.photo);
            ImageViewerActivity.this.adapter.notifyDataSetChanged();
            ImageViewerActivity.this.finish();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            this.pDialog = new ProgressDialog(ImageViewerActivity.this);
            this.pDialog.setCancelable(false);
            this.pDialog.setTitle("Unhiding");
            this.pDialog.setMessage("Unhiding picture..");
            this.pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Receives the percent string published during the copy; a plain rename publishes
            // nothing, so the bar stays at zero.
            this.pDialog.setProgress(Integer.parseInt(values[0]));
            super.onProgressUpdate(values);
        }
    }

    /**
     * Confirm button of the delete dialog: it reads the photo at `currentPosition` at click time,
     * then starts its deletion.
     */
    class ConfirmDeleteListener implements View.OnClickListener {
        private final Dialog dialog;

        @Override
        public void onClick(View v) {
            new DeleteTask(ImageViewerActivity.slideShowPhotos.get(ImageViewerActivity.this.currentPosition)).execute();
            this.dialog.dismiss();
        }

        ConfirmDeleteListener(Dialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * Confirm button of the unlock dialog: it opens the destination chooser, which goes on to
     * start the unhide task.
     */
    class ConfirmUnlockListener implements View.OnClickListener {
        private final Dialog dialog;

        @Override
        public void onClick(View v) {
            ImageViewerActivity.this.showDestinationDialog();
            this.dialog.dismiss();
        }

        ConfirmUnlockListener(Dialog dialog) {
            this.dialog = dialog;
        }
    }

    class DialogDismissListener implements View.OnClickListener {
        private final Dialog dialog;

        DialogDismissListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            this.dialog.dismiss();
        }
    }

    /**
     * Sets the control bars to `GONE` only after the fade-out ends, so the fade is visible;
     * `toggleUI` reads that visibility to decide the next direction.
     */
    class HideControlsListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            ImageViewerActivity.this.llTop.setVisibility(View.GONE);
            ImageViewerActivity.this.llBottom.setVisibility(View.GONE);
        }
    }

    // Closes the hidden screens when a call is active, another app is in front or the screen is off
    class SecurityCheckTask extends TimerTask {

        /**
         * Each condition is checked independently, so when the screen is off the screens are
         * finished and the calculator is opened as well. Any exception, such as an unset static
         * instance, is printed and the check ends.
         */
        @Override
        public void run() {
            try {
                // A call counts as a reason to close, as does any foreground package other than
                // this app's own.
                if (AppLockHelper.isCallActive(ImageViewerActivity.this.telephonyManager) || !AppLockHelper.getForegroundPackage(ImageViewerActivity.this.getApplicationContext()).equals(ImageViewerActivity.this.getPackageName())) {
                    MainActivity.instance.finish();
                    AlbumViewerActivity.instance.finish();
                    ImageViewerActivity.this.finish();
                }
                if (!AppLockHelper.isScreenOn(ImageViewerActivity.this.powerManager)) {
                    MainActivity.instance.finish();
                    AlbumViewerActivity.instance.finish();
                    ImageViewerActivity.this.finish();
                    // `FLAG_ACTIVITY_CLEAR_TOP` clears activities above an existing calculator
                    // instance in the task, so it comes to the front.
                    Intent intent = new Intent(ImageViewerActivity.this, CalculatorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ImageViewerActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only flips the flag read by Next, Previous and the slideshow tick; a slideshow already
     * playing picks up the change on its next tick.
     */
    class ShuffleCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppConfig.showToast(ImageViewerActivity.this, "Shuffle Pictures " + (isChecked ? "ON" : "OFF"));
            ImageViewerActivity.this.shuffle = isChecked;
        }
    }

    class UnlockCancelListener implements View.OnClickListener {
        private final Dialog dialog;

        @Override
        public void onClick(View v) {
            this.dialog.dismiss();
        }

        UnlockCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * Stores the window's root view, which `onCreate` passes to the banner loader.
     */
    public void initRootView() {
        rootView = getWindow().getDecorView().getRootView();
    }

    /**
     * Lists the two destinations. A tap records the choice in `restoreOriginal`, makes sure the
     * export folder exists when it is chosen, then starts `UnhideTask` for the photo at
     * `currentPosition`.
     */
    private void showDestinationDialog() {
        AlertDialog.Builder builder;
        // Item order matters: index 0 sets restoreOriginal to true and index 1 sets it to false.
        final CharSequence[] options = new CharSequence[]{"Real Path from where taken", "Calculator Folder in memory"};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Choose Destination Folder");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        ImageViewerActivity.this.restoreOriginal = true;
                        break;
                    case 1:
                        ImageViewerActivity.this.restoreOriginal = false;
                        // When no export folder has been set, it defaults to a folder named after
                        // the app under external storage, with a trailing slash, and this default
                        // is kept in the shared config for later unhides.
                        if (AppConfig.exportPath == null) {
                            AppConfig.exportPath = Environment.getExternalStorageDirectory() + "/" + ImageViewerActivity.this.getResources().getString(R.string.app_name) + "/";
                        }
                        File folder = new File(AppConfig.exportPath);
                        if (!folder.exists()) {
                            folder.mkdirs();
                            break;
                        }
                        break;
                }
                try {
                    // The task starts after the choice is stored, so `unhideFile` sees the chosen
                    // destination; any exception in looking up or starting the task is swallowed.
                    new UnhideTask(ImageViewerActivity.slideShowPhotos.get(ImageViewerActivity.this.currentPosition)).execute();
                } catch (Exception e) {
                }
            }
        });
        builder.show();
    }

    /**
     * Called repeatedly while the pager moves; it keeps `currentPosition` on the page the pager
     * reports and refreshes the name label.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        String photoName;
        this.currentPosition = position;
        try {
            photoName = new File(slideShowPhotos.get(this.currentPosition).path).getName();
            // Long names are cut to 15 characters plus two dots, so "holiday_photo_number1.jpg"
            // shows as "holiday_photo_n..".
            if (photoName.length() > 15) {
                photoName = photoName.substring(0, 15) + "..";
            }
            this.tv_imagename.setText(photoName);
        } catch (Exception e) {
            this.tv_imagename.setText("2.2.1");
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    /**
     * Uses the top bar's visibility as the only state: if visible, both bars fade out and the
     * status bar turns black; otherwise both fade in and the status bar returns to the primary
     * dark colour.
     */
    public void toggleUI() {
        Animation fadeout = AnimationUtils.loadAnimation(activeInstance, android.R.anim.fade_out);
        Animation fadein = AnimationUtils.loadAnimation(activeInstance, android.R.anim.fade_in);
        // `setFillAfter` keeps each bar at its final alpha after the animation, and the listeners
        // then set the matching visibility.
        fadeout.setFillAfter(true);
        fadein.setFillAfter(true);
        fadeout.setAnimationListener(new HideControlsListener());
        fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ImageViewerActivity.this.llTop.setVisibility(View.VISIBLE);
                ImageViewerActivity.this.llBottom.setVisibility(View.VISIBLE);
            }
        });
        if (this.llTop.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }
            this.llTop.startAnimation(fadeout);
            this.llBottom.startAnimation(fadeout);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window2 = getWindow();
            window2.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window2.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        this.llTop.startAnimation(fadein);
        this.llBottom.startAnimation(fadein);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back leaves the viewer and then asks the ad manager to show an ad.
            case R.id.btnBack:
                onBackPressed();
                AdManager.showAd(getApplicationContext());
                return;
            case R.id.btnExport:
                // The unlock dialog reuses the delete dialog layout with its title and message
                // replaced; its confirm area leads to the destination chooser.
                Dialog exportDialog = new Dialog(this, R.style.CustomDialogTheme);
                View dialogContent1 = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                exportDialog.setContentView(dialogContent1);
                TextView dialogTitle = (TextView) dialogContent1.findViewById(R.id.textView1);
                dialogTitle.setText("Unlock");
                dialogTitle.setTypeface(AppConfig.typeface);
                TextView dialogHint = (TextView) dialogContent1.findViewById(R.id.tv_dialogText);
                dialogHint.setText("Unlock this picture back to gallery?");
                dialogHint.setTypeface(AppConfig.typeface);
                dialogContent1.findViewById(R.id.rlDelete).setOnClickListener(new ConfirmUnlockListener(exportDialog));
                dialogContent1.findViewById(R.id.rlCancel).setOnClickListener(new UnlockCancelListener(exportDialog));
                exportDialog.show();
                return;
            case R.id.btnDelete:
                AdManager.showAd(getApplicationContext());
                // The delete dialog keeps the layout's own texts and only applies the app
                // typeface.
                Dialog deleteDialog = new Dialog(this, R.style.CustomDialogTheme);
                View deleteDialogContent = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                ((TextView) deleteDialogContent.findViewById(R.id.textView1)).setTypeface(AppConfig.typeface);
                ((TextView) deleteDialogContent.findViewById(R.id.tv_dialogText)).setTypeface(AppConfig.typeface);
                deleteDialog.setContentView(deleteDialogContent);
                deleteDialogContent.findViewById(R.id.rlDelete).setOnClickListener(new ConfirmDeleteListener(deleteDialog));
                deleteDialogContent.findViewById(R.id.rlCancel).setOnClickListener(new DialogDismissListener(deleteDialog));
                deleteDialog.show();
                return;
            case R.id.btnNext:
                AdManager.showAd(getApplicationContext());
                // Shuffle picks a random index; otherwise Next wraps from the last photo to the
                // first. With 5 photos, position 4 moves to 0.
                if (this.shuffle) {
                    this.currentPosition = this.shuffleGen.nextInt(this.shuffleLength);
                } else if (this.currentPosition < this.shuffleLength - 1) {
                    this.currentPosition = this.currentPosition + 1;
                } else {
                    this.currentPosition = 0;
                }
                this.pager.setCurrentItem(this.currentPosition, true);
                return;
            case R.id.btnPlay:
                AdManager.showAd(getApplicationContext());
                if (this.llTop.getVisibility() == View.VISIBLE) {
                    toggleUI();
                }
                this.pager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                // A cancelled Timer cannot be scheduled again, so every Play builds a new Timer
                // and task. Pause and the end of the slideshow cancel both, and leaving the viewer
                // cancels the Timer.
                this.timer = new Timer();
                this.timerTask = new SlideshowTimerTask();
                // The first slide change comes one interval after Play, and later ones follow at a
                // fixed rate. With the default 2000 ms, slides change at 2 s, 4 s, 6 s, and so on.
                this.timer.scheduleAtFixedRate(this.timerTask, this.interval, this.interval);
                this.btnplay.setVisibility(View.GONE);
                this.btnPause.setVisibility(View.VISIBLE);
                return;
            case R.id.btnPause:
                AdManager.showAd(getApplicationContext());
                // Both the task and its timer are cancelled; the next Play builds fresh ones.
                this.timerTask.cancel();
                this.timer.cancel();
                this.btnplay.setVisibility(View.VISIBLE);
                this.btnPause.setVisibility(View.GONE);
                return;
            case R.id.btnPrevious:
                AdManager.showAd(getApplicationContext());
                // Without shuffle, Previous wraps from the first photo to the last. With 5 photos,
                // position 0 moves to 4.
                if (this.shuffle) {
                    this.currentPosition = this.shuffleGen.nextInt(this.shuffleLength);
                } else if (this.currentPosition > 0) {
                    this.currentPosition--;
                } else {
                    this.currentPosition = this.shuffleLength - 1;
                }
                // Unlike Next, this moves to the page without a smooth-scroll request.
                this.pager.setCurrentItem(this.currentPosition);
                return;
            default:
                return;
        }
    }

    /**
     * Reads the album path, interval, start position and autoplay flag, wires every control, and
     * builds the pager over the static list. The static list must already be filled, since its
     * size is read here.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.currentAlbum = getIntent().getStringExtra("currentPath");
        setContentView(R.layout.activity_image_viewer);
        initRootView();
        AdMobHelper.loadBanner(getApplicationContext(), rootView);
        AdManager.showAd(getApplicationContext());
        // Set before any page is built, because the adapter's Glide load and `toggleUI` use this
        // instance.
        activeInstance = this;
        this.shuffleGen = new Random();
        // The stored setting counts seconds. The default 2 gives 2000 ms, and a setting of 5
        // gives 5000 ms between slides.
        this.interval = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("interval", 2) * 1000;
        AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
        this.btnShuffle = (CheckBox) findViewById(R.id.btnShuffle);
        this.btnShuffle.setOnCheckedChangeListener(new ShuffleCheckListener());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.btnExport).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        this.btnplay = (ImageButton) findViewById(R.id.btnPlay);
        this.btnplay.setOnClickListener(this);
        this.btnPause = (ImageButton) findViewById(R.id.btnPause);
        this.btnPause.setOnClickListener(this);
        // The photo count is captured here, before the adapter exists, and stays fixed for this
        // viewer.
        this.shuffleLength = slideShowPhotos.size();
        this.pager = (TrickyViewPager) findViewById(R.id.viewPager);
        this.pager.setOnPageChangeListener(this);
        this.pager.setPageTransformer(true, this.pagerTransformer);
        this.adapter = new PhotoPagerAdapter(this);
        this.pager.setAdapter(this.adapter);
        // Restores only the pager's lock flag from saved state; the page comes from the `position`
        // extra.
        if (savedInstanceState != null) {
            this.pager.setLocked(savedInstanceState.getBoolean("isLocked", false));
        }
        this.currentPosition = getIntent().getIntExtra("position", 0);
        this.pager.setCurrentItem(this.currentPosition);
        this.tv_imagename = (TextView) findViewById(R.id.tv_imagename);
        this.llTop = (RelativeLayout) findViewById(R.id.rlTop);
        this.llBottom = (RelativeLayout) findViewById(R.id.rlBottom);
        try {
            String photoName = new File(slideShowPhotos.get(this.currentPosition).path).getName();
            if (photoName.length() > 15) {
                photoName = photoName.substring(0, 15) + "..";
            }
            this.tv_imagename.setText(photoName);
        } catch (Exception e) {
            this.tv_imagename.setText("2.2.1");
        }
        // Autoplay is dispatched last, because the Play branch reads `llTop` and the pager, which
        // are both assigned above.
        if (getIntent().getBooleanExtra("play", false)) {
            onClick(this.btnplay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A slideshow still playing stops with the viewer.
        this.timer.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Every pause schedules a single check one second later on a new timer, giving the app time to
     * regain the foreground before it decides. The exit animation is set for the transition away.
     */
    @Override
    protected void onPause() {
        if (this.telephonyManager != null) {
            new Timer().schedule(new SecurityCheckTask(), 1000L);
        }
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
