/*
 * Screen with one switch that turns uninstall protection on or off through Android's device
 * administrator API, using MyAdmin as the admin component. Turning the switch on stores the
 * preference and opens the system admin prompt; a refusal there resets the switch, which in turn
 * stores false and removes the admin. Each time the screen pauses, a one-shot timer task checks a
 * second later whether a call is active, another app is in front or the screen is off, and closes
 * this screen and MainActivity.instance, sending the user to CalculatorActivity when the screen is
 * off. The adminRequested flag links the prompt and that check.
 */
package com.norvomex.hidephoto;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.norvomex.hidephoto.ads.AdManager;
import com.norvomex.hidephoto.ads.AdMobHelper;
import com.norvomex.hidephoto.applock.AppLockHelper;
import com.norvomex.hidephoto.deviceadmin.MyAdmin;

import java.util.Timer;
import java.util.TimerTask;

public class UninstallProtectionActivity extends AppCompatActivity
		implements android.widget.CompoundButton.OnCheckedChangeListener {
	SwitchCompat uninstallToggle;
	DevicePolicyManager devicePolicyManager;
	ComponentName adminComponent;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ActivityManager activityManager;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	/**
	 * True from requestDeviceAdmin until onActivityResult, so the pause check does not close this
	 * screen while the system admin prompt is in front.
	 */
	boolean adminRequested;
	public View rootView;

	public void captureRootView() {
		rootView = getWindow().getDecorView().getRootView();
	}

	/**
	 * Launches the system prompt for MyAdmin with request code 1, the code onActivityResult
	 * matches.
	 */
	private void requestDeviceAdmin() {
		adminRequested = true;
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				getResources().getString(R.string.device_policy_text));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		adminRequested = false;
		switch (requestCode) {
		// Admin
		case 1:
			// Any result other than RESULT_OK unchecks the switch; because the listener is already
			// registered, that fires onCheckedChanged with false, which stores false and calls
			// removeActiveAdmin.
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(UninstallProtectionActivity.this,
						"without permission App protection not gonna work",
						Toast.LENGTH_LONG).show();
				uninstallToggle.setChecked(false);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
		case R.id.uninstall_toggle:
			// The value is stored before the prompt returns, so "uninstall" reads true until a
			// refusal resets the switch and rewrites it.
			editor.putBoolean("uninstall", isChecked);
			if (isChecked) {
				requestDeviceAdmin();
			} else {
				devicePolicyManager.removeActiveAdmin(adminComponent);
			}
			break;
		}
		// The commit runs for any button id, though only the switch stages a change.
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this screen exists; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_app_uninstall_protection);

		captureRootView();

		AdMobHelper.loadBanner(getApplicationContext(), rootView);
		AdManager.showAd(getApplicationContext());
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, MyAdmin.class);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		uninstallToggle = (SwitchCompat) findViewById(R.id.uninstall_toggle);
		// The saved state is applied before the listener is attached, so restoring it neither
		// opens the admin prompt nor removes the admin.
		uninstallToggle.setChecked(preferences.getBoolean("uninstall",
				false));

		uninstallToggle.setOnCheckedChangeListener(this);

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

		if (telephonyManager != null) {
			// One-shot check on a Timer thread 1000 ms after pausing; it is skipped when no
			// telephony service was returned.
			new Timer().schedule(new ProtectionCheckTask(), 1000);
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

	/**
	 * Both conditions are tested on each run, so a screen-off pause may finish the activities
	 * twice before CalculatorActivity opens with CLEAR_TOP. Any exception from the checks or the
	 * static MainActivity.instance is caught and printed so the timer thread ends quietly.
	 */
	class ProtectionCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				if ((AppLockHelper.isCallActive(telephonyManager) ||
						!AppLockHelper.getForegroundPackage(getApplicationContext()).equals(getPackageName())) && !adminRequested) {
					MainActivity.instance.finish();
					finish();
				}
				if (!AppLockHelper.isScreenOn(powerManager)) {
					MainActivity.instance.finish();
					finish();
					Intent i = new Intent(getApplicationContext(), CalculatorActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
