/*
 * Lists installed apps through AppListAdapter and switches an app's lock on a row tap, storing it
 * as 1 or 0 in AppLockStore. The first onCreateView builds and caches the view. It also starts a
 * banner ad request and writes a default lock background to lock_bg.jpg in the files directory if
 * that file is missing; the write runs on an AsyncTask. From Lollipop on, if usage access is not
 * granted, it schedules a delayed prompt. The static instance and bannerAd fields give other code
 * a handle on the fragment and its ad.
 */
package com.norvomex.hidephoto.lockscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.applock.AppItem;
import com.norvomex.hidephoto.applock.AppListAdapter;
import com.norvomex.hidephoto.applock.AppLockController;
import com.norvomex.hidephoto.applock.AppLockHelper;
import com.norvomex.hidephoto.applock.AppLockStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AppsFragment extends Fragment implements
		AdapterView.OnItemClickListener 
		, AppListAdapter.AppItemListener {

	Context context;
	View rootView;
	AppLockStore lockHelper;
	public AppListAdapter appAdapter;

	private RelativeLayout adContainer;
	TextView hintText;

	SharedPreferences prefs;
	SharedPreferences.Editor prefEditor;
	public static AdView bannerAd;
	public static AppsFragment instance;

	private AdLoader adLoader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The application context is kept because the background task and the delayed runnable use
		// it after this call returns.
		context = getActivity().getApplicationContext();
		instance = this;
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Later calls return the cached view, so the ad request, list setup, wallpaper check and
		// usage prompt run once per fragment instance.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.frag_apps, null);

			AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
					.build();
			mAdView.loadAd(adRequest);

			hintText = (TextView) rootView.findViewById(R.id.textView2);
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefEditor = prefs.edit();

			ListView list = (ListView) rootView.findViewById(R.id.listView1);
			appAdapter = new AppListAdapter(context);
			appAdapter.setItemListener(this);
			list.setAdapter(appAdapter);

			list.setOnItemClickListener(this);

			lockHelper = new AppLockStore(context);

			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			// The bundled wallpaper is decoded scaled to the display's pixel size before it is
			// saved.
			if (!new File(context.getFilesDir() + "/lock_bg.jpg").exists()) {

				Bitmap scaledBitmap = AppLockHelper.decodeScaledAsset(context,
						"bg/wallpaper1.jpg", dm.widthPixels, dm.heightPixels);
				saveWallpaper(context, scaledBitmap);
			}

			// Usage access exists from Lollipop on. The prompt is delayed by 1000 ms.
			if(Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP){
				
				if(!AppLockController.hasUsageAccess(getActivity()))
				new Handler().postDelayed(new UsageCheckRunnable(), 1000);
			}
		}

		return rootView;
	}
	
	class UsageCheckRunnable implements Runnable{

		@Override
		public void run() {
			
			// Checks that some activity handles the usage-access settings action, so the request
			// is made only when that screen exists on the device.
			if(canHandleIntent( new Intent(
					   Settings.ACTION_USAGE_ACCESS_SETTINGS) ))
				AppLockController.requestUsageAccess(getActivity());
		}
	}

	@Override
	public void hideHint() {
		// Called back by the adapter through AppItemListener to hide the hint text.
		hintText.setVisibility(View.GONE);
	}

	class SaveWallpaperTask extends AsyncTask<Void, Void, Void> {

		private final Bitmap bitmap;

		SaveWallpaperTask(Bitmap bitmap) {

			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				FileOutputStream out = new FileOutputStream(new File(context.getFilesDir()
								+ "/lock_bg.jpg"));
				// Saved as JPEG at quality 100 to the same path that onCreateView checks, so later
				// views skip this step.
				bitmap.compress(
						Bitmap.CompressFormat.JPEG,
						100,
						out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	@Override
	public void onStateChanged(boolean state) {

	}

	void saveWallpaper(Context context, Bitmap bitmap) {

		SaveWallpaperTask saveTask = new SaveWallpaperTask(bitmap);
		saveTask.execute();
	}

	public boolean canHandleIntent(Intent i) {
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(i,
				PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
		return infos.size() > 0;
	}
	
	@TargetApi(VERSION_CODES.LOLLIPOP)
	public void openUsageSettings(){
		
		Intent intent = new Intent(
				   Settings.ACTION_USAGE_ACCESS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The request code 12345 identifies this request when the settings screen returns.
			startActivityForResult(intent,12345);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AppItem appItem = (AppItem) appAdapter.getItem(position);

		// Rows that are not selectable ignore taps entirely.
		if (appItem.isSelectable()) {
			appItem.locked = !appItem.locked;

			View imageView = view
					.findViewById(R.id.applist_item_image);
			// Updates the tapped row's icon in place, without rebinding the list, so the icon
			// matches the new lock state at once.
			imageView
					.setBackgroundResource(appItem.locked ? R.drawable.app_lock : R.drawable.app_unlock);

			lockHelper.setLocked(appItem.packageName, appItem.locked ? 1 : 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Attaches a listener only if bannerAd has been set; adContainer becomes visible once that
		// ad finishes loading.
		if (bannerAd != null) {
			bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adContainer.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
