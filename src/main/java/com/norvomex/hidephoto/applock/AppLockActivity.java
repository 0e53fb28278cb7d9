/*
 * Full-screen PIN pad for the app named by MyAppLockService.currentPackage: it paints itself with
 * saved colours, shows that app's icon and label, and checks each digit press against the saved
 * password. Digit buttons append to input, mirror it in a disabled EditText, add a dot, play a
 * click and call checkPassword, so the check runs after every key. A correct code removes that
 * package from MyAppLockService.lockedPackages and closes the screen. Back and the home key send
 * the user to the launcher instead. The listeners rely on the views, sound pool and preferences
 * set up in onCreate.
 */
package com.norvomex.hidephoto.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvomex.hidephoto.ButtonTouchListener;
import com.norvomex.hidephoto.R;

@SuppressLint("InlinedApi")
public class AppLockActivity extends Activity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    int bgColor;
    int darkBgColor;
    private EditText inputField;
    /**
     * Digits typed so far, kept in step with inputField, which is the text checkPassword actually
     * reads.
     */
    String input = "";
    /**
     * Saved PIN, which is "0000" when no password preference is stored.
     */
    String password;
    boolean soundEnabled;
    boolean vibrateEnabled;

    LinearLayout dotsLayout;
    Vibrator vibrator;

    /**
     * Click volume as a fraction from 0 to 1 of the music stream's current level, computed once in
     * onCreate.
     */
    float volume;
    /**
     * Set by SoundLoadListener when the click sample finishes loading, and key presses before that
     * play no sound.
     */
    boolean soundLoaded;
    int clickSoundId;
    SoundPool soundPool;

    Animation shakeAnimation;

    View.OnClickListener digitListener = new DigitClickListener();
    View.OnClickListener deleteListener = new DeleteClickListener();
    View.OnClickListener forgotListener = new ForgotPasswordListener();

    /**
     * Runs after every digit. Entries longer than 8 characters count as wrong, and anything up to
     * 8 characters that does not match just waits for more digits.
     */
    private void checkPassword(){
        if(vibrateEnabled){
            vibrator.vibrate(20);
        }

        String enteredPass = inputField.getText().toString();
        // With password "1234", typing nine digits without a match reaches length 9 here. The
        // field and input are reset and the dots shake, then they are cleared when the animation
        // ends.
        if(enteredPass.length() > 8){
            inputField.setText("");
            input = "";
            dotsLayout.startAnimation(shakeAnimation);
            if(vibrateEnabled){
                vibrator.vibrate(300);
            }
        }
        else if (enteredPass.equals(password)) {
	    // Unlocking needs both service fields; if either is null, the correct code leaves the lock
	    // screen open.
	    if(MyAppLockService.currentPackage != null&& MyAppLockService.lockedPackages != null) {
                MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
                finish();
                // Replaces the default exit transition with no enter animation and the
                // lock_fade_out resource.
                overridePendingTransition(0, R.anim.lock_fade_out);
	    }
        }

    }
    void addDot(){
        ImageView dot = new ImageView(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dot.setBackgroundResource(R.drawable.dot_presed);
        // The cap of 9 dots is one more than the longest accepted entry, so the ninth digit still
        // shows a dot before the shake clears them.
        if(dotsLayout.getChildCount() < 9){
            dotsLayout.addView(dot, layoutParams);
        }
    }
    void removeDot(){
        dotsLayout.removeView(dotsLayout.getChildAt(dotsLayout.getChildCount() - 1));
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    protected void setupSoundPoolApi21(){
        // On Lollipop and later, the pool uses sonification attributes and allows 6 simultaneous
        // streams.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(6)
                .build();
    }
    @SuppressWarnings("deprecation")
    protected void setupSoundPoolLegacy(){
        // The legacy constructor allows 10 streams on the music stream, and the last argument is
        // the sample-rate quality.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }
    class SoundLoadListener implements SoundPool.OnLoadCompleteListener{
        @Override
        public void onLoadComplete(SoundPool sp, int sampleId, int status) {
            // Sets the flag for any completed load, whatever status it reports.
            soundLoaded = true;
        }

    }
    class DigitClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Maps each key id to its digit. A click from any other id adds no digit but still
            // plays the sound, adds a dot and runs the check.
            switch(v.getId()){
                case R.id.rl0:
                    input = input + "0";
                    inputField.setText(input);
                    break;
                case R.id.rl1:
                    input = input + "1";
                    inputField.setText(input);
                    break;
                case R.id.rl2:
                    input = input + "2";
                    inputField.setText(input);
                    break;
                case R.id.rl3:
                    input = input + "3";
                    inputField.setText(input);
                    break;
                case R.id.rl4:
                    input = input + "4";
                    inputField.setText(input);
                    break;
                case R.id.rl5:
                    input = input + "5";
                    inputField.setText(input);
                    break;
                case R.id.rl6:
                    input = input + "6";
                    inputField.setText(input);
                    break;
                case R.id.rl7:
                    input = input + "7";
                    inputField.setText(input);
                    break;
                case R.id.rl8:
                    input = input + "8";
                    inputField.setText(input);
                    break;
                case R.id.rl9:
                    input = input + "9";
                    inputField.setText(input);
                    break;
            }
            if(soundLoaded && soundEnabled){
                // Plays the click at the same volume on both channels, with priority 1, no loop
                // and normal rate.
                soundPool.play(clickSoundId, volume, volume, 1, 0, 1);
            }
            addDot();
            checkPassword();
        }
    }
    class DeleteClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Drops the last character with a regular expression; on empty input nothing matches
            // and input stays empty.
            input = input.replaceFirst(".$", "");
            removeDot();
        }
    }
    class ClearInputListener implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View v) {
            inputField.setText("");
            input = "";
            dotsLayout.removeAllViews();
            // Returning false leaves the long press unconsumed, so the delete click can also run
            // afterwards on the now empty input.
            return false;
        }
    }
    class ForgotPasswordListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Asks AppLockController to send the password only when the saved regEmail is longer
            // than 3 characters; otherwise it shows a toast.
            if (prefs.getString("regEmail", "").length() > 3) {
                AppLockController.sendPasswordEmail(AppLockActivity.this, prefs.getString("regEmail", ""), password);
            }
            else{
                Toast.makeText(getApplicationContext(),
                        "Sorry, you did not save any email address to receive password.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    class DotsClearAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // The dots are cleared only when the shake ends, so they stay visible while it plays.
            dotsLayout.removeAllViews();
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    class HomeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The on-screen home key behaves exactly like the back button.
            onBackPressed();
        }

    }


    @Override
    public void onBackPressed(){
        // Starts the launcher as a new task before the normal back handling finishes this
        // activity, so the home screen comes to the front.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.rll_main);

        // Colours come from lockBgColor and lockBgColorDark, falling back to the theme's primary
        // colours; the dark colour tints the status bar on Lollipop and later.
        bgColor = prefs.getInt("lockBgColor", getResources().getColor(R.color.colorPrimary));
        darkBgColor = prefs.getInt("lockBgColorDark", getResources().getColor(R.color.colorPrimaryDark));
        mainLayout.setBackgroundColor(bgColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkBgColor);
        }

        // Looks up the locked app's icon and label off the UI thread.
        new IconLoadTask().execute();
        // Applies the tf.ttf asset font to the ten digit labels and, further down, to the
        // forgot-password link.
        Typeface tf = Typeface.createFromAsset(getAssets(), "tf.ttf");
        ((TextView)findViewById(R.id.textView1)).setTypeface(tf);
        ((TextView)findViewById(R.id.textView2)).setTypeface(tf);
        ((TextView)findViewById(R.id.textView3)).setTypeface(tf);
        ((TextView)findViewById(R.id.textView4)).setTypeface(tf);
        ((TextView)findViewById(R.id.textView5)).setTypeface(tf);
        ((TextView)findViewById(R.id.textView6)).setTypeface(tf);
        ((TextView)findViewById(R.id.textView7)).setTypeface(tf);
        ((TextView)findViewById(R.id.textView8)).setTypeface(tf);
        ((TextView)findViewById(R.id.textView9)).setTypeface(tf);
        ((TextView)findViewById(R.id.textView0)).setTypeface(tf);

        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setupSoundPoolApi21();
        }
        else{
            setupSoundPoolLegacy();
        }
        // The completion listener is attached before load, so the callback that sets soundLoaded
        // can't be missed.
        soundPool.setOnLoadCompleteListener(new SoundLoadListener());
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, a music stream at 6 of 15 gives a click volume of 0.4.
        volume = actVolume / maxVolume;

        password = prefs.getString("password", "0000");
        soundEnabled = prefs.getBoolean("sound_flag_app", true);
        // Sound defaults to on and vibration to off when no preference is saved.
        vibrateEnabled = prefs.getBoolean("vib_flag_app", false);
        prefsEditor = prefs.edit();

        inputField = (EditText) findViewById(R.id.lock_editText1);
        // Disabled so it can't be edited directly; it only mirrors the digits for checkPassword.
        inputField.setEnabled(false);
        findViewById(R.id.rl0).setOnClickListener(digitListener);
        findViewById(R.id.rl1).setOnClickListener(digitListener);
        findViewById(R.id.rl2).setOnClickListener(digitListener);
        findViewById(R.id.rl3).setOnClickListener(digitListener);
        findViewById(R.id.rl4).setOnClickListener(digitListener);
        findViewById(R.id.rl5).setOnClickListener(digitListener);
        findViewById(R.id.rl6).setOnClickListener(digitListener);
        findViewById(R.id.rl7).setOnClickListener(digitListener);
        findViewById(R.id.rl8).setOnClickListener(digitListener);
        findViewById(R.id.rl9).setOnClickListener(digitListener);
        findViewById(R.id.rl0).setOnClickListener(digitListener);
        findViewById(R.id.rlDelete).setOnClickListener(deleteListener);
        findViewById(R.id.rlHome).setOnClickListener(new HomeClickListener());

        findViewById(R.id.rl0).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rl1).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rl2).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rl3).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rl4).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rl5).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rl6).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rl7).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rl8).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rl9).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rlHome).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));

        findViewById(R.id.rlDelete).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
        findViewById(R.id.rlDelete).setOnLongClickListener(new ClearInputListener());
        findViewById(R.id.tvForget).setOnClickListener(forgotListener);
        ((TextView)findViewById(R.id.tvForget)).setTypeface(tf);
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        shakeAnimation.setAnimationListener(new DotsClearAnimationListener());
    }
    private class IconLoadTask extends AsyncTask<Void, Void, Drawable>
    {
        @Override
        protected Drawable doInBackground(Void... args)
        {
            Drawable icon = null;
            try
            {
                // Reads MyAppLockService.currentPackage when the task runs. If that package is not
                // installed, the exception is swallowed and both the icon and the label stay
                // unchanged.
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(MyAppLockService.currentPackage,  0);
                // The label is posted to the UI thread at once, so it can appear before the icon
                // has finished loading.
                runOnUiThread(new LabelUpdater(appInfo));
                icon = appInfo.loadIcon(getPackageManager());
            }
            catch(PackageManager.NameNotFoundException e)
            {
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Drawable appIcon)
        {
            if (appIcon != null)
            {
                ImageView image = (ImageView) findViewById(R.id.iv_androidicon);
                // The icon is set as the view's background rather than as its image content.
                image.setBackgroundDrawable(appIcon);
            }
            super.onPostExecute(appIcon);
        }

        class LabelUpdater implements Runnable
        {
            private final ApplicationInfo appInfo;

            LabelUpdater(ApplicationInfo appInfo)
            {
                this.appInfo = appInfo;
            }

            @Override
            public void run()
            {
                TextView appLabel = (TextView) findViewById(R.id.lock_textView1);
                appLabel.setText(appInfo.loadLabel(getPackageManager()));
            }
        }
    }
    @Override
    protected void onDestroy() {
        if(soundPool != null){
            // Releases the pool created in onCreate and its loaded click sample.
            soundPool.release();
        }

        super.onDestroy();
    }
}
