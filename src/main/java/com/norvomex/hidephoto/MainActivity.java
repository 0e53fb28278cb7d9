/*
 * Sets up the app's main screen: a tabbed pager of three pages (pictures, videos, app lock), a
 * left navigation drawer and an options menu. onCreate prepares shared services, the media folders
 * on external storage, screen metrics and the font in AppConfig, then binds the tabs; onPostCreate
 * builds the drawer afterwards, so drawerLayout is null until then. Each time the screen is paused
 * it saves whether app locking should run and sends the matching broadcast. 500 ms later a timer
 * task may close this screen and return to the calculator. Back needs two presses within two
 * seconds to leave.
 */
package com.norvomex.hidephoto;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norvomex.hidephoto.adapter.MenuAdapter;
import com.norvomex.hidephoto.adapter.TabPagerAdapter;
import com.norvomex.hidephoto.applock.AppLockController;
import com.norvomex.hidephoto.applock.AppLockHelper;
import com.norvomex.hidephoto.applock.AppLockStore;
import com.norvomex.hidephoto.applock.MyAppLockService;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MainActivity holds almost all screen and doing an important job ,like of all screen it holds 3 screen 
 * and also navigation drawer functionality   
 *
 */
public class MainActivity extends AppCompatActivity{
	MenuAdapter drawerAdapter;
	RecyclerView drawerList;
	DrawerLayout drawerLayout;
	RecyclerView.LayoutManager layoutManager;
	ActionBarDrawerToggle drawerToggle;
	/**
	 * The menu adapter gets these labels and icons. DrawerItemClickListener handles positions 1 to
	 * 3, so these positions must stay in step with that switch.
	 */
	String[] drawerItems = { "Back to Calculator", "Rate us", "Share app" };
	int[] drawerIcons = { R.drawable.calculator_icon, R.drawable.rateus,
			R.drawable.sharethis };
	ViewPager viewPager;
	TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
	Toolbar toolbar;
	AppLockStore appLockManager;
	ActivityManager activityManager;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	/**
	 * Set by the first back press and cleared by ExitFlagResetTask two seconds later. A second
	 * press while it is true leaves the screen.
	 */
	boolean exitPending;
	CharSequence[] tabTitles={"Pictures", "Videos", "Applock"};
	Snackbar exitSnackbar;
	/**
	 * Assigned in onCreate. onPostCreate reads it to get display metrics, so it must be set before
	 * the drawer is built.
	 */
	public static MainActivity instance;
	View nightModeView;
	FrameLayout mainLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays awake while this activity exists. The flag is cleared again in
		// onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		mainLayout=(FrameLayout)findViewById(R.id.flmain);
		instance = this;
		activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		appLockManager = new AppLockStore(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		
		// The helper is initialised with the application context before the night-mode overlay
		// view is handed to it.
		AppLockHelper.initialize(this.getApplicationContext());
		 nightModeView =findViewById(R.id.viewNightMode);
		 AppLockHelper.applyNightMode(nightModeView);

		
		// The base path is the external storage root plus the app name, and it is kept in
		// AppConfig for the other screens. The two media subfolders are created only when this
		// root folder is missing, so if the root exists but a subfolder was deleted, it is not
		// recreated here.
		AppConfig.appDataPath = Environment.getExternalStorageDirectory() + "/"
				+ this.getResources().getString(R.string.app_name);
		File dataRoot = new File(AppConfig.appDataPath);
		if (!dataRoot.exists()) {
			dataRoot.mkdirs();
			// Make a directory to received media file
			File imgFolder = new File(AppConfig.appDataPath
					+ "/Images1769/Pictures");
			imgFolder.mkdirs();
			File videoFolder = new File(AppConfig.appDataPath
					+ "/Videos1769/Videos");
			videoFolder.mkdirs();
		}

		// Screen size and the asset font are stored once in static AppConfig fields for the other
		// code to read.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		AppConfig.screenHeight = displayMetrics.heightPixels;
		AppConfig.screenWidth = displayMetrics.widthPixels;
		AppConfig.typeface = Typeface.createFromAsset(this.getAssets(),
				"tf.ttf");
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setElevation(0);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The adapter gets the three tab titles, their count and the drawer icon array. Tab icons
		// are set separately by setTabIcons.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
				tabTitles, tabTitles.length,drawerIcons);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
		setTabIcons();

	}
	
@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.item_info:
			AppLockController.showInfoDialog(this, prefsEditor);
			break;
		case R.id.item_setting:
			Intent i = new Intent(getApplicationContext(), SettingActivity.class);
		    this.startActivity(i);
			
			break;
			
		// The home (up) arrow toggles the left drawer. drawerLayout is assigned in onPostCreate,
		// which runs before the user can tap it.
		case android.R.id.home:

			if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.openDrawer(Gravity.LEFT);

			} else {
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
			break;

		default:
			break;
		}
		// Every item is reported as handled, including ones with no case.
		return true;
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
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

/**
 * Runs once on a Timer thread 500 ms after onPause. It closes this screen when a phone call is
 * active or when another package is now in the foreground.
 */
class ProcessCheckTask extends TimerTask{
	@Override
	public void run(){
		try {
			if (AppLockHelper.isCallActive(telephonyManager)
					|| !(AppLockHelper.getForegroundPackage(
							getApplicationContext()).equals(
							getPackageName()))) {
				finish();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		
		// This screen check runs even if the call or foreground check above threw. When the screen
		// is off, the activity finishes and the calculator screen is opened in its place.
		if(AppLockHelper.isScreenOn(powerManager)){
			//Do nothing
		}else{
			finish();
			startActivity(new Intent(getApplicationContext(),CalculatorActivity.class));
		}

	}
}
	@Override
	protected void onPause() {
				// The commit writes "startApplock" at once. If any app is locked, the lock service
				// is started and the start broadcast sent. With no locked apps, or no store, the
				// flag is false and the stop broadcast is sent.
				if(appLockManager!=null && appLockManager.getLockedApps().size()>0){
			prefsEditor.putBoolean("startApplock", true);
			prefsEditor.commit();
			
			startService(new Intent(
				getApplicationContext(), MyAppLockService.class));
		sendBroadcast(new Intent(AppLockHelper.START_LOCK_ACTION));
		}else{
			prefsEditor.putBoolean("startApplock", false);
			prefsEditor.commit();
			sendBroadcast(new Intent(AppLockHelper.STOP_LOCK_ACTION));
		}
		
		// Each pause schedules its own one-shot Timer with a 500 ms delay.
		if (telephonyManager != null) {
			Timer timer = new Timer();
			timer.schedule(new ProcessCheckTask(), 500);
		}
		super.onPause();
	}
	@Override
protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// The drawer is built here rather than in onCreate, so it is ready before the toggle's
	// syncState reads the drawer state.
	drawerList = (RecyclerView) findViewById(R.id.mrecyclerView);
	drawerList.setLayoutManager(new LinearLayoutManager(this));
	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = true;
	// The width taken from the unused bounds-only options is replaced by the 260 dp width set
	// below. Only the gravity and full height matter here.
	DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
			options.outWidth, DrawerLayout.LayoutParams.MATCH_PARENT,
			Gravity.LEFT);
	drawerList.setLayoutParams(params);
	
	drawerList.setHasFixedSize(true);
	drawerAdapter = new MenuAdapter(drawerItems, drawerIcons);
	drawerList.setAdapter(drawerAdapter);
	drawerAdapter.setOnItemClickListener(new DrawerItemClickListener());
	// This replaces the layout manager set a few lines earlier.
	layoutManager = new LinearLayoutManager(this);
	drawerList.setLayoutManager(layoutManager);
	drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

	DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerList
			.getLayoutParams();
	// The drawer width is 260 dp converted to pixels. For example, at density 2.0 this gives 520
	// px.
	layoutParams.width = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 260, instance.getResources()
					.getDisplayMetrics());
	drawerList.setLayoutParams(layoutParams);
	 // Registering the toggle and syncing it shows the drawer indicator on the toolbar's home
	 // button.
	 drawerToggle = new DrawerToggle(this, drawerLayout,
							 R.string.app_name,  R.string.app_name);
			drawerLayout.setDrawerListener(drawerToggle);
			drawerToggle.syncState();
}

class DrawerToggle extends ActionBarDrawerToggle{
	 DrawerToggle(Activity activity,
			DrawerLayout drawerLayout,int openDrawerContentDescRes,int closeDrawerContentDescRes) {
		super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
		
	}

	@Override
	public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
		
	}
	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		
	}
}
/**
 * Every click closes the drawer first, then acts on the adapter position.
 */
class DrawerItemClickListener implements MenuAdapter.ItemClickListener {

	@Override
	public void onItemClick(int position) {
		drawerLayout.closeDrawer(Gravity.LEFT);
		switch (position) {
		// Position 1 finishes this screen, opens the calculator and plays the shrink and grow
		// transition.
		case 1:
			finish();
			
			startActivity(new Intent(MainActivity.this, CalculatorActivity.class));
			overridePendingTransition(R.anim.shrink_to_middle,
					R.anim.grow_from_middle);
			break;
		case 2:
			// Position 2 opens the store page built from this app's package name.
			Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
			rateAppIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
					+ getPackageName()));
			startActivity(rateAppIntent);
			break;

		// Position 3 shares the string resource as plain text through a chooser.
		case 3:
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, MainActivity.this
					.getResources().getString(R.string.shareString));
			startActivity(Intent.createChooser(shareIntent, "Share via"));
		default:
			break;
		}

	}

}
	/**
	 * Tabs 0 to 2 exist only after setupWithViewPager has run with the three-page adapter, so this
	 * must be called after it.
	 */
	private void setTabIcons() {
		tabLayout.getTabAt(0).setIcon(tabIcons[0]);		            
		tabLayout.getTabAt(1).setIcon(tabIcons[1]);
		tabLayout.getTabAt(2).setIcon(tabIcons[2]);

		}
	private int[] tabIcons ={R.drawable.picture_icon, R.drawable.video_icon, R.drawable.applock_icon };
	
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
 * Posted by onBackPressed with a 2000 ms delay. It ends the window in which a second back press
 * exits.
 */
class ExitFlagResetTask implements Runnable{

	@Override
	public void run() {
		exitPending=false;
		
	}
	
}
	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first. For example, after the first press at t = 0,
		// a press at t = 1.5 s exits, while a press at t = 2.5 s shows the snackbar again.
		if (drawerLayout.isDrawerVisible(Gravity.LEFT))
		{ 
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		 else if(exitPending){
		 super.onBackPressed();
		 }else{
		 exitPending=true;
		 exitSnackbar=Snackbar.make(mainLayout, "Click back again to exit", Snackbar.LENGTH_LONG);
     exitSnackbar.show();
          Handler exitHandler=new Handler();
		 exitHandler.postDelayed(new ExitFlagResetTask(), 2000);
		 }
		 
	}
}
