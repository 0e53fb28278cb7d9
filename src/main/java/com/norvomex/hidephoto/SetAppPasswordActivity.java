/*
 * Collects a 4-to-8 digit app password from an on-screen keypad and stores it under the "password"
 * preference. Digit taps append to typedDigits, mirror it into a disabled EditText, add a dot and
 * may play a click; OK checks the length and hands off to submitPassword, which steps through a
 * small state machine driven by changingPassword and confirmingRepeat. When changing, the old
 * password must first match the stored one; then a new one is entered and repeated, and only a
 * matching repeat is committed. Wrong entries clear the input and start a shake animation whose
 * end listener clears the dots.
 */
package com.norvomex.hidephoto;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvomex.hidephoto.ads.AdManager;
import com.norvomex.hidephoto.ads.AdMobHelper;

public class SetAppPasswordActivity extends AppCompatActivity {

	public View decorView;
private	EditText passwordInput;
	/**
	 * Digits typed so far; the EditText only displays it, but OK reads the EditText, so every
	 * reset clears both together.
	 */
	String typedDigits = "";
	Vibrator vibrator;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	LinearLayout dotsLayout,mainLayout;
Animation shakeAnimation;
Snackbar snackbar ;

	TextView titleText ;
	
	/**
	 * Set once a first new password is taken; from then on each OK is compared against
	 * newPassword.
	 */
	boolean confirmingRepeat;
	/**
	 * True while the old password still has to be verified; cleared after a successful match.
	 */
	boolean changingPassword;
	String savedPassword,newPassword;
	
	/**
	 * Decides both the back behaviour and how a successful save ends.
	 */
	boolean fromReset;
	
	SoundPool soundPool;
	int clickSoundId;
	/**
	 * Ratio of current to maximum music-stream volume, used for both channels of every click.
	 */
	float clickVolume;
	boolean soundEnabled,vibrateEnabled;
	/**
	 * Set by SoundLoadListener; digit taps before the sample finishes loading stay silent.
	 */
	boolean soundLoaded;
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Inside the reset flow, back simply closes this screen.
		if(fromReset)
			super.onBackPressed();
		else{
			// Outside the reset flow, leaving goes to the home screen instead of back into the app
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
		
		
	}
	
	
	public void captureDecorView(){
		 decorView = getWindow().getDecorView();
		 decorView = decorView.getRootView();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both flags come from the same "fromReset" extra, so a reset launch starts by checking
		// the old password and a plain launch goes straight to choosing a new one.
		changingPassword = getIntent().getBooleanExtra("fromReset",false);
		fromReset = getIntent().getBooleanExtra("fromReset",false);
		setContentView(R.layout.activity_set_pwd);
		
		captureDecorView();
		
		AdMobHelper.loadBanner(getApplicationContext(),decorView );
	AdManager.showAd(getApplicationContext());
		
		mainLayout = (LinearLayout)findViewById(R.id.rll_main);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		((TextView)findViewById(R.id.textView1)).setTypeface(AppConfig.typeface);
		((TextView)findViewById(R.id.textView2)).setTypeface(AppConfig.typeface);
		((TextView)findViewById(R.id.textView3)).setTypeface(AppConfig.typeface);
		((TextView)findViewById(R.id.textView4)).setTypeface(AppConfig.typeface);
		((TextView)findViewById(R.id.textView5)).setTypeface(AppConfig.typeface);
		((TextView)findViewById(R.id.textView6)).setTypeface(AppConfig.typeface);
		((TextView)findViewById(R.id.textView7)).setTypeface(AppConfig.typeface);
		((TextView)findViewById(R.id.textView8)).setTypeface(AppConfig.typeface);
		((TextView)findViewById(R.id.textView9)).setTypeface(AppConfig.typeface);
		((TextView)findViewById(R.id.textView0)).setTypeface(AppConfig.typeface);
		dotsLayout = (LinearLayout)findViewById(R.id.ll_dots);
		titleText = (TextView)findViewById(R.id.lock_textView1);
		if(changingPassword)
			titleText.setText("Enter Old Password");
		// The length hint is hidden while the old password is being entered.
		findViewById(R.id.tvNumLimit).setVisibility(changingPassword?View.GONE:View.VISIBLE);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// SoundPool.Builder exists only from Lollipop on; older devices use the deprecated
		// constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			createSoundPool();
		} else{
		   createLegacySoundPool();
		}
		// The listener is registered before load() so its completion callback cannot be missed.
		soundPool.setOnLoadCompleteListener(new SoundLoadListener());
		clickSoundId=soundPool.load(this, R.raw.click, 1);
		
		AudioManager audioManager = (AudioManager)  getSystemService(AUDIO_SERVICE);
		 // Example: stream volume 6 of a maximum 15 gives 0.4; it is read once here, so later
		 // volume changes are not picked up.
		 clickVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		// savedPassword is only used to verify the old password in the change flow.
		savedPassword=prefs.getString("password","000");
		soundEnabled=prefs.getBoolean("sound_flag_app",true);
		vibrateEnabled=prefs.getBoolean("vib_flag_app",false);
		prefsEditor=prefs.edit();
		
		
		passwordInput = (EditText)findViewById(R.id.lock_editText1);
		// Disabled so the system keyboard cannot edit it; only the keypad listeners change its
		// text.
		passwordInput.setEnabled(false);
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
		findViewById(R.id.rlOk).setOnClickListener(okListener);
		findViewById(R.id.rlDelete).setOnClickListener( deleteListener );
		findViewById(R.id.rlExit).setOnClickListener( exitListener);
		findViewById(R.id.rlDelete).setOnLongClickListener( new ClearInputLongClickListener() );
		findViewById(R.id.rl0).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rl1).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rl2).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rl3).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rl4).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rl5).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rl6).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rl7).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rl8).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rl9).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rlOk).setOnTouchListener(new ButtonTouchListener(getApplicationContext()));
		findViewById(R.id.rlExit).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		findViewById(R.id.rlDelete).setOnTouchListener(new ButtonTouchListener(getApplicationContext() ));
		
		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		
		// Dots are cleared when the shake ends rather than at once, so the wrong entry's dots are
		// visible while shaking.
		shakeAnimation.setAnimationListener(new ClearDotsAnimationListener());
	
	}
	
	@Override
	protected void onDestroy() {
		if(soundPool !=null)
			soundPool.release();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	
		}


	

	
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
protected void createSoundPool(){
    // Up to six simultaneous click sounds, tagged as short sonification audio.
    soundPool = new SoundPool.Builder()
            .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
            .setMaxStreams(6)
            .build();
}
@SuppressWarnings("deprecation")
protected void createLegacySoundPool(){
    // Pre-Lollipop pool of ten streams on the music stream, matching the stream used for
    // clickVolume.
    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
}

	class ClearDotsAnimationListener implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			dotsLayout.removeAllViews();
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	}
	
	View.OnClickListener okListener = new OkClickListener();
	
	class SoundLoadListener implements SoundPool.OnLoadCompleteListener{
	    @Override
	    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	      soundLoaded=true;
	    }
	}
	class OkClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Length is checked on the displayed text: "123" and "123456789" are rejected with a
			// snackbar, "1234" proceeds.
			if(passwordInput.getText().toString().length() < 4){
				  snackbar = Snackbar.make(mainLayout, "Password is too short!", Snackbar.LENGTH_LONG);
				  snackbar.show();	
				return;
			}
			if(passwordInput.getText().toString().length() > 8){
				  snackbar = Snackbar.make(mainLayout, "Password is too long!", Snackbar.LENGTH_LONG);
				  snackbar.show();	
				return;
			}
			
			submitPassword();
		}
		
	}
	
		
		
		 /**
		  * Runs one step of the password flow based on confirmingRepeat and changingPassword,
		  * reading the current entry from the EditText.
		  */
		 private void submitPassword() {
			 
			String currentInputPasswordString = passwordInput.getText().toString();
			
			// A short buzz confirms every accepted OK press, before any branch runs.
			if(vibrateEnabled)
				vibrator.vibrate(20);
			
			if(confirmingRepeat){
				if(currentInputPasswordString.equals(newPassword)){
					prefsEditor.putString("password", currentInputPasswordString);
					// commit() writes synchronously, so the new value is saved before the screen
					// finishes.
					prefsEditor.commit();
					
					// The reset flow ends with a toast and no result; otherwise the new password
					// is returned in the "pass" extra with RESULT_OK.
					if(fromReset){
						  Toast.makeText(getApplicationContext(), "Password has been reset", Toast.LENGTH_LONG).show();
						finish();
					}
					else{
					
					Intent i = new Intent();
					i.putExtra("pass", currentInputPasswordString);
					setResult(RESULT_OK, i);
					finish();
					}
					
				}
				else{
					// On mismatch the screen stays in the repeat stage and newPassword is kept, so
					// only the repeat has to be retyped.
					passwordInput.setText("");
					typedDigits = "";
					dotsLayout.startAnimation(shakeAnimation);
					if(vibrateEnabled)
						vibrator.vibrate(300);
					snackbar = Snackbar.make(mainLayout, "Please enter correct repeat password", Snackbar.LENGTH_LONG);
					
					snackbar.show();
					return;
				}
			}
			else if(!changingPassword){
				newPassword = currentInputPasswordString;
				passwordInput.setText("");
				typedDigits = "";
				titleText.setText("Repeat password");
				((TextView)findViewById(R.id.tvNumLimit)).setText("(must be the same as previous)");
				confirmingRepeat=true;
				// Dots are cleared immediately here, without a shake, since this is a success
				// step.
				dotsLayout.removeAllViews();
				
			}
			
			else if(currentInputPasswordString.equals(savedPassword)){
				  // Clearing changingPassword routes the next OK to the new-password branch; e.g.
				  // old "1234" matches, then "5678" becomes newPassword, then "5678" again is
				  // committed.
				  changingPassword=false;
				  passwordInput.setText("");
				  typedDigits = "";
				  titleText.setText("Enter new password");
				  dotsLayout.removeAllViews();
				  
				  findViewById(R.id.tvNumLimit).setVisibility(View.VISIBLE);
				     
			        }
		    
			 
			 else{
				 // A wrong old password leaves the screen in the verify stage.
				 passwordInput.setText("");
	             typedDigits = "";
	             dotsLayout.startAnimation(shakeAnimation);
	             if(vibrateEnabled)
	             	vibrator.vibrate(300);
	          	  snackbar = Snackbar.make(mainLayout, "Incorrect password", Snackbar.LENGTH_LONG);
	          	  snackbar.show();
	                    	    return;
	               }
		    }
		 
			/**
			 * The on-screen exit button uses the same back behaviour as the system back key.
			 */
			View.OnClickListener exitListener = new BackClickListener();
			
			class BackClickListener implements View.OnClickListener{

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
				
			}
			
		View.OnClickListener deleteListener = new DeleteClickListener(); 	
		
		class DeleteClickListener implements View.OnClickListener{
	
			@Override
			public void onClick(View view) {
				// The regex strips the last character; on an empty string nothing matches and it
				// stays empty.
				typedDigits = typedDigits.replaceFirst(".$","");
				passwordInput.setText( typedDigits );
				removeDot();
			}
		
		}
		
		
		class ClearInputLongClickListener implements View.OnLongClickListener{

			@Override
			public boolean onLongClick(View arg0) {
				// Clears everything at once; returning false leaves the long press unconsumed.
				passwordInput.setText("");
				typedDigits="";
				dotsLayout.removeAllViews();
				return false;
			}
			
		}
		
		

		
		
		
		void addDot(){

		    ImageView iv = new ImageView(getApplicationContext() );

		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		                                    LinearLayout.LayoutParams.WRAP_CONTENT,
		                                    LinearLayout.LayoutParams.WRAP_CONTENT);

		    iv.setBackgroundResource(R.drawable.dot_presed);
		// At most 11 dots are shown; further digits still append to typedDigits.
		if(dotsLayout.getChildCount()<11)
		    dotsLayout.addView(iv, lp);
		}

		void  removeDot(){
		    dotsLayout.removeView(dotsLayout.getChildAt(dotsLayout.getChildCount()-1));
		}
		
		View.OnClickListener digitListener = new DigitClickListener();


class DigitClickListener implements View.OnClickListener{


	@Override
	public void onClick(View view) {


		 // Maps each keypad id to its digit; only the digit buttons carry this listener.
		 switch( view.getId()){

		 	case R.id.rl0:
		 			 typedDigits+="0";
		 			 passwordInput.setText( typedDigits );
		 			 break;
		 	
		 	case R.id.rl1:
		 			typedDigits+="1";
		 			passwordInput.setText( typedDigits );
		 			break;
		 		
		    case R.id.rl2:
		   			 typedDigits+="2";
		   			passwordInput.setText( typedDigits );
		   			 break;		    

		    case R.id.rl3:
		    			typedDigits+="3";
		    			passwordInput.setText( typedDigits );
		    			break;
		    			
		    case R.id.rl4:
		   			typedDigits+="4";
		   			passwordInput.setText( typedDigits );
		   				 break;		    

		    case R.id.rl5:
		    			typedDigits+="5";
		    			passwordInput.setText( typedDigits );
		    				 break;		
 
		    case R.id.rl6:
		    			typedDigits+="6";
		    			passwordInput.setText( typedDigits );
						break;
		    			
		    case R.id.rl7:
		    			typedDigits+="7";
		    			passwordInput.setText( typedDigits );
						break;
						
		    case R.id.rl8:
		    			typedDigits+="8";
		    			passwordInput.setText( typedDigits );
						break;
						
		    case R.id.rl9:
		    			typedDigits+="9";
		    			passwordInput.setText( typedDigits );
						break;
						

}
		 // Both flags are evaluated with &; the click plays only once the sample is loaded and
		 // sound is enabled.
		 if(soundLoaded &soundEnabled)
		 soundPool.play(clickSoundId,clickVolume,clickVolume, 1, 0, 1);

		 // One dot is added per digit tap, kept in step with typedDigits until the cap.
		 addDot();
		
	}
	

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow follows the same back behaviour; true is returned for every item.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		
		return true;
	}
	
	
}
