/*
 * Settings screen whose rows each open another screen or action: password change, recovery email,
 * uninstall protection, sharing, rating, and a dialog for the slideshow interval. onCreate builds
 * the shared preferences editor that both onClick and IntervalListener later write through, so it
 * must run before any row can be tapped. The chosen interval is stored in seconds under the
 * "interval" key and echoed in the tvIntervalTime label, which onCreate fills from the same key.
 * The ad banner is attached to the captured root view right after the layout is set.
 */
package com.norvomex.hidephoto;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvomex.hidephoto.ads.AdManager;
import com.norvomex.hidephoto.ads.AdMobHelper;
import com.norvomex.hidephoto.applock.AppLockHelper;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

	RelativeLayout changePasswordRow;
	TextView intervalTimeText;

	/**
	 * Offers seven fixed intervals through two parallel arrays: index i of the labels matches
	 * index i of the seconds, so tapping "20 sec" (index 4) stores 20.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showIntervalDialog() {
		final CharSequence[] intervalsText = { "1 sec", "2 sec", "4 sec",
				"8 sec", "20 sec", "40 sec", "1 min" };
		final int[] intervals = { 1, 2, 4, 8, 20, 40, 60 };
		AlertDialog.Builder alertDialog;
		// Lollipop and later get the Material light alert theme; older versions fall back to the
		// builder's default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			alertDialog = new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Light_Dialog_Alert);
			else
				alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Select Slideshow Interval");
		alertDialog.setItems(intervalsText, new IntervalListener(intervalsText,intervals));
		alertDialog.create().show();
	}

	/**
	 * Overwritten by every onCreate of this activity. It is captured after
	 * setContentView so the decor view already holds the inflated layout.
	 */
	public View rootView;

	/**
	 * rootView is handed to AdMobHelper.loadBanner in onCreate, so this call has to come before
	 * that line.
	 */
	public void captureRootView() {
		rootView = getWindow().getDecorView().getRootView();
	}

	SharedPreferences preferences;
	/**
	 * Created once in onCreate and shared by onClick and IntervalListener; each write through it
	 * is followed by a synchronous commit.
	 */
	SharedPreferences.Editor editor;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_changePassword:
			Intent cp = new Intent(getApplicationContext(),
					SetAppPasswordActivity.class);
			// The password row and the recovery row both pass "fromReset" as true to the screen
			// they open.
			cp.putExtra("fromReset", true);
			startActivity(cp);
			break;
		case R.id.rl_uninstall_protection:

			// This commit writes no new value of its own; it flushes whatever is pending on the
			// shared editor before the protection screen opens.
			editor.commit();
			Intent up = new Intent(getApplicationContext(),
					UninstallProtectionActivity.class);
			startActivity(up);

			break;
		case R.id.rl_recovery:
			Intent rec = new Intent(getApplicationContext(),
					SetEmailActivity.class);
			rec.putExtra("fromReset", true);
			startActivity(rec);
			break;
		case R.id.rl_interval:
			showIntervalDialog();
			break;
		case R.id.rl_shareApp:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.shareString));
			startActivity(Intent.createChooser(intent, "Share via"));

			break;

		case R.id.rl_rateApp:
			Intent rate = new Intent(Intent.ACTION_VIEW);
			rate.setData(Uri.parse(getResources().getString(
					R.string.app_play_store_link)));
			startActivity(rate);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		captureRootView();
		AdMobHelper.loadBanner(getApplicationContext(), rootView);
		AdManager.showAd(getApplicationContext());

		// The default shared preferences are the same store IntervalListener writes, so the label
		// below and the dialog agree on the "interval" key.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		// Relies on the activity theme supplying an action bar; the Up arrow it enables is handled
		// in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		changePasswordRow = (RelativeLayout) findViewById(R.id.rl_changePassword);
		changePasswordRow.setOnClickListener(this);
		findViewById(R.id.rl_uninstall_protection).setOnClickListener(this);
		findViewById(R.id.rl_rateApp).setOnClickListener(this);
		findViewById(R.id.rl_interval).setOnClickListener(this);
		findViewById(R.id.rl_recovery).setOnClickListener(this);
		findViewById(R.id.rl_shareApp).setOnClickListener(this);

		AppLockHelper.setupActivity(this);
		((TextView) findViewById(R.id.tvInterval)).setTypeface(AppConfig.typeface);
		((TextView) findViewById(R.id.tvRecovery)).setTypeface(AppConfig.typeface);
		((TextView) findViewById(R.id.tvChangePasscode)).setTypeface(AppConfig.typeface);
		((TextView) findViewById(R.id.tvUninstall)).setTypeface(AppConfig.typeface);
		((TextView) findViewById(R.id.tvRate)).setTypeface(AppConfig.typeface);
		((TextView) findViewById(R.id.tvTellFriends)).setTypeface(AppConfig.typeface);
		intervalTimeText = (TextView) findViewById(R.id.tvIntervalTime);
		intervalTimeText.setTypeface(AppConfig.typeface);
		// If no interval was ever saved, the default 2 shows as "2 sec", the second entry of the
		// dialog.
		intervalTimeText.setText(preferences.getInt("interval", 2)+" sec");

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

	/**
	 * which is the tapped item's index; the label shows labels[which] while intervals[which]
	 * seconds is persisted, so the two arrays must stay the same length and order.
	 */
	class IntervalListener implements DialogInterface.OnClickListener {
		private final CharSequence[] labels;
		private final int[] intervals;

		IntervalListener(CharSequence[] labels, int[] intervals) {
			this.labels = labels;
			this.intervals = intervals;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			intervalTimeText.setText(labels[which]);
			editor.putInt("interval", intervals[which]);
			editor.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up arrow behaves like back, and the item still falls through to the superclass
			// handler.
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
