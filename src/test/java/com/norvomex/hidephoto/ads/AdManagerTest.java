/*
 * Tests how AdManager counts screens and picks an interstitial network through the static fields
 * of AdConfig, AdManager, AdMobHelper and FacebookAdHelper. These fields outlive a single test, so
 * reset() restores them before and after each one.
 */
package com.norvomex.hidephoto.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.norvomex.hidephoto.AdConfig;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	Context context = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void reset() {
		AdConfig.adInterval = 8;
		AdConfig.adCounter = 1;
		AdConfig.useFacebookAds = true;
		AdManager.useFacebook = false;
		AdMobHelper.interstitial = null;
		FacebookAdHelper.interstitial = null;
	}

	@Test
	public void interstitialOnIntervalthScreen() {
		AdConfig.adInterval = 3;
		AdConfig.useFacebookAds = false;
		Robolectric.buildActivity(SettingActivity.class).setup();
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertNull(AdMobHelper.interstitial);
		SettingActivity third = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertNotNull(AdMobHelper.interstitial);
		// The banner lands in the screen's container.
		ViewGroup container = (ViewGroup) third.findViewById(R.id.admobViewContainer);
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof AdView);
	}

	@Test
	public void counterResetsAndNetworksAlternateWithFlag() {
		AdConfig.adInterval = 2;
		// With an interval of 2, the second call reaches the interval, loads AdMob and resets the
		// counter to 1. With the flag on, the next time the interval is reached alternates to the
		// other network.
		AdManager.showAd(context);
		AdManager.showAd(context);
		assertEquals(1, AdConfig.adCounter);
		assertNotNull(AdMobHelper.interstitial);
		assertNull(FacebookAdHelper.interstitial);
		AdMobHelper.interstitial = null;
		AdManager.showAd(context);
		assertNull(FacebookAdHelper.interstitial);
		AdManager.showAd(context);
		assertNotNull(FacebookAdHelper.interstitial);
		assertNull(AdMobHelper.interstitial);
		// With the flag off, AdMob every time.
		AdConfig.useFacebookAds = false;
		FacebookAdHelper.interstitial = null;
		// Four calls at an interval of 2 reach the interval twice, and each time only AdMob loads.
		for (int i = 0; i < 4; i++) {
			AdManager.showAd(context);
		}
		assertNotNull(AdMobHelper.interstitial);
		assertNull(FacebookAdHelper.interstitial);
	}
}
