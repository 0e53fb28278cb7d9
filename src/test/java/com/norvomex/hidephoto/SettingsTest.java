/*
 * Robolectric tests that drive the settings-related screens through their views and menus, then
 * check the default shared preferences, the intents started, and the dialogs, toasts and Snackbars
 * shown. Small static helpers build fully set-up activities, press passcode-pad keys, search a
 * window's view tree for exact text, and click a view to read back the intent it started. Tests
 * share state only through the default preferences, which Robolectric gives fresh to each test. So
 * each test seeds keys such as "password" or "regEmail" before starting the activity that reads
 * them.
 */
package com.norvomex.hidephoto;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvomex.hidephoto.deviceadmin.MyAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Returns the application's default preferences, the same store the activities read, so values
	 * committed here before start() are seen when the activity is created.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * setup() drives create, start, post-create, resume and visible, so the returned activity has
	 * its layout inflated and its listeners bound; a null intent is passed straight to
	 * buildActivity.
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Entry i holds the view id of digit key i, so type() maps a character c to DIGITS[c - '0'].
	 */
	static final int[] DIGITS = { R.id.rl0, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5,
			R.id.rl6, R.id.rl7, R.id.rl8, R.id.rl9 };

	/** Presses keys ("0".."9", 'D' = delete, 'K' = OK) on the passcode pad. */
	static void type(Activity pad, String keys) {
		// Any character other than 'K' or 'D' is taken as a digit, so a character outside '0'..'9'
		// indexes past the array and throws.
		for (char key : keys.toCharArray()) {
			pad.findViewById(key == 'K' ? R.id.rlOk : key == 'D' ? R.id.rlDelete : DIGITS[key - '0']).performClick();
		}
		// Idling once after all keys runs posted work, such as title changes and Snackbars, before
		// the caller's assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The pad's heading tells which step it is on (old, new or repeat), which the tests use as
	 * their progress marker.
	 */
	static String title(Activity pad) {
		return ((TextView) pad.findViewById(R.id.lock_textView1)).getText().toString();
	}

	/** Whether a view (a shown Snackbar's text, say) in the window says the text. */
	static boolean shows(Activity activity, String text) {
		// Idles first so a Snackbar posted by the last click is attached to the window before the
		// search.
		shadowOf(Looper.getMainLooper()).idle();
		return has(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search that matches only a TextView whose whole text equals the string, so a
	 * substring does not count; contentEquals also compares styled CharSequence text.
	 */
	static boolean has(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the next intent the activity started and removes it from the shadow's queue; it
	 * returns null if the click started nothing.
	 */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void changePasscodeAsksOldThenNewThenRepeat() {
		prefs().edit().putString("password", "1234").commit();
		MainActivity main = start(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.item_setting);
		// The menu click on main only queues an intent, so the settings screen is built from that
		// queued intent.
		SettingActivity settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
		Intent change = click(settings, R.id.rl_changePassword);
		assertEquals(SetAppPasswordActivity.class.getName(), change.getComponent().getClassName());
		assertTrue(change.getBooleanExtra("fromReset", false));

		SetAppPasswordActivity pad = start(SetAppPasswordActivity.class, change);
		assertEquals("Enter Old Password", title(pad));
		type(pad, "4321K");
		assertTrue(shows(pad, "Incorrect password"));
		assertEquals("Enter Old Password", title(pad));
		type(pad, "1234K");
		assertEquals("Enter new password", title(pad));
		type(pad, "5678K");
		assertEquals("Repeat password", title(pad));
		type(pad, "5678K");
		assertEquals("5678", prefs().getString("password", null));
		assertTrue(pad.isFinishing());
	}

	@Test
	public void passcodeRules() {
		SetAppPasswordActivity pad = start(SetAppPasswordActivity.class, null);
		type(pad, "123K");
		assertTrue(shows(pad, "Password is too short!"));
		type(pad, "456789K");
		assertTrue(shows(pad, "Password is too long!"));
		assertEquals("Set a passcode", title(pad));
		// Delete takes the last digit off what OK submits, not only off the dots.
		type(pad, "DK");
		// After the delete, eight digits remain and are accepted, so eight is within the allowed
		// length.
		assertEquals("Repeat password", title(pad));
		type(pad, "1234K");
		// A mismatched repeat is refused. The next eight digits alone are then accepted as the
		// repeat, so the repeat entry starts empty again after a mismatch.
		assertTrue(shows(pad, "Please enter correct repeat password"));
		type(pad, "12345678K");
		assertEquals("12345678", prefs().getString("password", null));
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
	}

	@Test
	public void settingsRows() {
		SettingActivity settings = start(SettingActivity.class, null);
		TextView interval = (TextView) settings.findViewById(R.id.tvIntervalTime);
		assertEquals("2 sec", interval.getText().toString());
		settings.findViewById(R.id.rl_interval).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Index 6 is the seventh choice, which the asserts below tie to 60 seconds shown as "1
		// min".
		shadowOf(dialog).clickOnItem(6);
		assertEquals("1 min", interval.getText().toString());
		assertEquals(60, prefs().getInt("interval", 0));
		assertFalse(dialog.isShowing());

		assertEquals(UninstallProtectionActivity.class.getName(),
				click(settings, R.id.rl_uninstall_protection).getComponent().getClassName());
		// The recovery row opens the email screen with fromReset true, as the change-password row
		// does for the pad.
		Intent recovery = click(settings, R.id.rl_recovery);
		assertEquals(SetEmailActivity.class.getName(), recovery.getComponent().getClassName());
		assertTrue(recovery.getBooleanExtra("fromReset", false));

		// Share wraps an ACTION_SEND text intent in a chooser, so the text intent is read back
		// from EXTRA_INTENT; rate opens ACTION_VIEW on the store link string resource.
		Intent share = click(settings, R.id.rl_shareApp);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals(settings.getString(R.string.shareString), text.getStringExtra(Intent.EXTRA_TEXT));
		Intent rate = click(settings, R.id.rl_rateApp);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(settings.getString(R.string.app_play_store_link), rate.getDataString());
	}

	@Test
	public void recoveryEmailFromDeviceAccountsRefusedOrSaved() {
		Context app = RuntimeEnvironment.getApplication();
		AccountManager accounts = AccountManager.get(app);
		shadowOf(accounts).addAccount(new Account("me@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("Phone owner", "com.other"));
		shadowOf(accounts).addAccount(new Account("work@example.org", "com.google"));

		SetEmailActivity activity = start(SetEmailActivity.class, null);
		EditText field = (EditText) activity.findViewById(R.id.editText1);
		assertEquals("me@example.com", field.getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// Tapping list row 1 copies the second listed account into the field.
		shadowOf(list).performItemClick(1);
		assertEquals("work@example.org", field.getText().toString());

		// An address with no dot after the '@' is refused, nothing is stored and the screen stays
		// open.
		field.setText("work@example");
		shadowOf(activity).clickMenuItem(R.id.item_save);
		assertTrue(shows(activity, "Please enter valid Email address"));
		assertNull(prefs().getString("regEmail", null));
		assertFalse(activity.isFinishing());

		// Surrounding spaces are trimmed before the address is stored and the screen finishes.
		field.setText(" work@example.org ");
		shadowOf(activity).clickMenuItem(R.id.item_save);
		assertEquals("work@example.org", prefs().getString("regEmail", null));
		assertTrue(activity.isFinishing());

		// From settings the saved address is shown rather than the first account.
		Intent fromSettings = new Intent(app, SetEmailActivity.class).putExtra("fromReset", true);
		// A new activity reads the same preferences, so it shows the address saved above.
		field = (EditText) start(SetEmailActivity.class, fromSettings).findViewById(R.id.editText1);
		assertEquals("work@example.org", field.getText().toString());
	}

	@Test
	public void forgotPasscodeMailsItOrSaysNoEmail() {
		prefs().edit().putString("password", "2580").commit();
		ResetActivity reset = start(ResetActivity.class, null);
		assertEquals("Sorry, you did not save any email address to receive password.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reset).getNextStartedActivity());

		prefs().edit().putString("regEmail", "me@example.com").commit();
		reset = start(ResetActivity.class, null);
		Intent mail = shadowOf(reset).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:me@example.com", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2580"));
	}

	@Test
	public void infoMenuShowsDialog() {
		MainActivity main = start(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.item_info);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertTrue(shadowOf(info).getMessage().toString().contains("passcode"));
	}

	@Test
	public void uninstallProtectionAsksForDeviceAdmin() {
		ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), MyAdmin.class);
		DevicePolicyManager policy = (DevicePolicyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		UninstallProtectionActivity activity = start(UninstallProtectionActivity.class, null);
		SwitchCompat toggle = (SwitchCompat) activity.findViewById(R.id.uninstall_toggle);
		assertFalse(toggle.isChecked());

		toggle.performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertTrue(prefs().getBoolean("uninstall", false));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("without permission App protection not gonna work", ShadowToast.getTextOfLatestToast());
		assertFalse(toggle.isChecked());
		assertFalse(prefs().getBoolean("uninstall", true));

		toggle.performClick();
		request = shadowOf(activity).getNextStartedActivityForResult();
		// The shadow policy manager records the admin as active, as the system would after the
		// user accepts, before the OK result is delivered.
		shadowOf(policy).setActiveAdmin(admin);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(toggle.isChecked());
		assertTrue(prefs().getBoolean("uninstall", false));
		// Turning the toggle off while admin is active removes the admin and clears the flag.
		toggle.performClick();
		assertFalse(policy.isAdminActive(admin));
		assertFalse(prefs().getBoolean("uninstall", true));
	}
}
