/*
 * Full-screen player for one video whose location arrives as the "videoPath" intent extra, with a
 * toolbar that fades in and out on touch. onCreate wires the VideoView, a MediaController that
 * closes the activity on back, and two animations whose listeners set the toolbar's final
 * visibility. Playback position and playing state are saved in the instance bundle and read back
 * in onCreate after recreation. On every pause a timer task checks half a second later for an
 * active call, another app in front or a dark screen, and closes this player,
 * MainActivity.instance and AlbumViewerActivity.instance, opening CalculatorActivity when the
 * screen is off.
 */
package com.norvomex.hidephoto;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvomex.hidephoto.ads.AdManager;
import com.norvomex.hidephoto.ads.AdMobHelper;
import com.norvomex.hidephoto.applock.AppLockHelper;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewNEWActivity extends AppCompatActivity
{
    Toolbar toolbar;
    VideoView videoView;
    String videoPath;
    ActivityManager activityManager;
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    private MediaController mediaController;
    public View rootView;


    public void captureRootView() {
        rootView = getWindow().getDecorView().getRootView();
    }


    /**
     * Back presses that reach the controller close the whole player rather than only hiding the
     * playback controls.
     */
    class BackKeyMediaController extends MediaController
    {
        BackKeyMediaController(Context context)
        {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event)
        {
            // The activity finishes, and the event is still passed on to the controller.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                VideoViewNEWActivity.this.finish();
            return super.dispatchKeyEvent(event);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Turning to landscape fades the toolbar out; HideAnimationListener then sets it GONE.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.startAnimation(hideAnimation);

        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each touch on the video flips the toolbar: shown fades out, hidden fades in. Returning false
     * leaves the touch for the VideoView, which can still show its controller.
     */
    class ToolbarTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (toolbar.isShown()) {
                toolbar.startAnimation(hideAnimation);
            } else {
                toolbar.startAnimation(showAnimation);
            }
            return false;

        }

    }
    /**
     * Loaded once in onCreate and reused. Visibility changes only at animation end, so isShown
     * stays true during a fade out and a second touch mid-fade starts another hide.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
    class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            toolbar.setVisibility(View.VISIBLE);
        }

    }



    class HideAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            toolbar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults mean start at 0 ms and stay paused; they are only changed when a saved state
        // exists.
        int seekTo = 0;
        boolean isPlay = false;

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_view_new);
        captureRootView();
        AdMobHelper.loadBanner(getApplicationContext(), rootView);
        AdManager.showAd(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.playtoolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
        videoView = (VideoView) findViewById(R.id.videoView1);
        videoPath = getIntent().getStringExtra("videoPath");
        mediaController = new BackKeyMediaController(this);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setMediaController(mediaController);
        // After recreation the saved values apply: for example, 15000 and true seek to 15 s and
        // resume. A fresh launch starts at once, and seekTo(0) keeps it at the beginning.
        if (savedInstanceState != null) {
            seekTo = savedInstanceState.getInt("videoPosition");
            isPlay = savedInstanceState.getBoolean("isPlaying");
        }else{
            videoView.start();
        }


        videoView.seekTo(seekTo);
        if (isPlay) {
            videoView.start();
        }
        videoView.setOnTouchListener(new ToolbarTouchListener());
        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_fade_in);
        showAnimation.setAnimationListener(new ShowAnimationListener());
        hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_fade_out);
        hideAnimation.setAnimationListener(new HideAnimationListener());
        // The toolbar starts visible in the layout and is faded out right away, so the first touch
        // brings it back.
        toolbar.startAnimation(hideAnimation);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position is in milliseconds and is read back by seekTo in onCreate.
        outState.putInt("videoPosition", videoView.getCurrentPosition());
        outState.putBoolean("isPlaying", videoView.isPlaying());
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {

        return super.onCreateView(parent, name, context, attrs);

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (telephonyManager != null)
            new Timer().schedule(new ActivityCheckTask(), 500);
        super.onPause();
    }

    /**
     * Unlike the first check, the screen-off test sits outside the try block, so exceptions from
     * it are not caught here. Both tests run on each pass, and CalculatorActivity is started
     * without extra flags.
     */
    class ActivityCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (AppLockHelper.isCallActive(telephonyManager) || !AppLockHelper.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.instance.finish();
                    AlbumViewerActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!AppLockHelper.isScreenOn(powerManager)) {
                MainActivity.instance.finish();
                AlbumViewerActivity.instance.finish();
                finish();
                startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
