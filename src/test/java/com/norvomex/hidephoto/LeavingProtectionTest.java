/*
 * Robolectric tests of the checks that screens run after onPause: a call, another app in front, or
 * the screen turning off closes the vault, while the app's own newer foreground event keeps it
 * open. openVault enters the passcode 1234 on the calculator and builds MainActivity from the
 * intent that was started. Each test then fakes one device state, pauses a screen and waits in
 * real time for the check on its Timer thread.
 */
package com.norvomex.hidephoto;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeavingProtectionTest {
	Context app = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> vault;

	@Before
	public void openVault() {
		Activity calculator = CalculatorActivityTest.launch("1234");
		CalculatorActivityTest.press(calculator, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btnEquals);
		vault = Robolectric.buildActivity(MainActivity.class, shadowOf(calculator).getNextStartedActivity()).setup();
	}

	/** A usage event: the app came to the front that long ago. */
	void inFront(String packageName, long ago) {
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
				.addEvent(packageName, System.currentTimeMillis() - ago, UsageEvents.Event.MOVE_TO_FOREGROUND);
	}

	/** Pauses the screen and waits for its check on the Timer thread. */
	static void pauseAndWait(ActivityController<?> screen, long delay) throws InterruptedException {
		screen.pause();
		// The Timer thread runs in real time, so the test sleeps past the scheduled delay with 1.5
		// s to spare, then runs the work that reached the main looper.
		Thread.sleep(delay + 1500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent nextStarted() {
		// Read from the application, so a start from any of the screens is seen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void callClosesVault() throws Exception {
		// Off-hook counts as an active call.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		pauseAndWait(vault, 500);
		assertTrue(vault.get().isFinishing());
	}

	@Test
	public void anotherAppInFrontClosesAlbumAndVault() throws Exception {
		inFront("com.other.app", 1000);
		Intent open = new Intent().putExtra("path", Environment.getExternalStorageDirectory() + "/HidePhoto/Images1769/Pictures");
		ActivityController<AlbumViewerActivity> album = Robolectric.buildActivity(AlbumViewerActivity.class, open).setup();
		pauseAndWait(album, 500);
		assertTrue(album.get().isFinishing());
		// Pausing only the album screen also finishes the vault beneath it.
		assertTrue(vault.get().isFinishing());
	}

	@Test
	public void screenOffReturnsToCalculator() throws Exception {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		ActivityController<UninstallProtectionActivity> protection = Robolectric.buildActivity(UninstallProtectionActivity.class).setup();
		pauseAndWait(protection, 1000);
		assertTrue(protection.get().isFinishing());
		assertTrue(vault.get().isFinishing());
		// Screen off also starts the calculator.
		assertEquals(CalculatorActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void backInFrontKeepsVaultOpen() throws Exception {
		inFront("com.other.app", 2000);
		// The app's own event, 1000 ms ago, is newer than the other app's at 2000 ms, so the app
		// counts as still in front.
		inFront(app.getPackageName(), 1000);
		pauseAndWait(vault, 500);
		assertFalse(vault.get().isFinishing());
		assertNull(nextStarted());
	}
}
