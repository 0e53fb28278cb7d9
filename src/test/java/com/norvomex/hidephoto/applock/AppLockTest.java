/*
 * Exercises app locking under Robolectric. Choosing an app in the apps tab records it in
 * AppLockStore. Pausing MainActivity starts MyAppLockService, and foreground events fed into the
 * shadow UsageStatsManager make that service launch AppLockActivity for a locked package. setUp
 * stores the passcode 1234 and installs two launcher apps, so the app list and the lock checks
 * have packages to find. inFront must be called in time order because it shares the time field,
 * and each call idles the main looper so the service reacts before the next assertion.
 */
package com.norvomex.hidephoto.applock;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norvomex.hidephoto.MainActivity;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvomex.hidephoto.TestSupport.settle;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Package the tests lock; the launcher package only serves as somewhere else to go.
     */
    static final String MAIL = "com.example.mail";
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Timestamp of the last event inFront added, kept strictly growing so events stay in order.
     */
    long time;

    @Before
    public void setUp() {
        // The passcode the lock screen checks typed keys against; commit writes it before any
        // activity reads the preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", "1234").commit();
        install(MAIL, "Mail");
        install("com.example.launcher", "Home");
    }

    /**
     * Registers a package with a label and a Main activity answering MAIN with category LAUNCHER,
     * so queries for launchable apps return it.
     */
    void install(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    void inFront(String packageName) {
        // Each event is at least a millisecond after the last one and otherwise one second before
        // now: with time 0 and the clock at 10000, the first event gets 9000 and a second call in
        // the same millisecond gets 9001.
        time = Math.max(time + 1, System.currentTimeMillis() - 1000);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, time, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Runs main-thread tasks due within the next 500 ms of looper time, so work the service
        // has scheduled sees the new event.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }


    Intent nextActivity() {
        // Pops the next activity intent started through the application, or null when none was
        // started since the last call.
        return shadowOf(app).getNextStartedActivity();
    }

    static void type(Activity lock, int... keys) {
        for (int key : keys) {
            lock.findViewById(key).performClick();
        }
    }

    /** The service MainActivity starts on leaving the vault, running. */
    MyAppLockService startService(ActivityController<MainActivity> main) {
        // Pausing MainActivity is what starts the service, as the next assertion checks.
        main.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyAppLockService.class.getName(), started.getComponent().getClassName());
        // The service is built from that same intent and given one start command, with flags 0 and
        // start id 1.
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class, started).create().startCommand(0, 1).get();
        // Starting the service also starts HelperService, and the service must run in the
        // foreground under this notification id.
        assertEquals(HelperService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(11259186, shadowOf(service).getLastForegroundNotificationId());
        return service;
    }

    @Test
    public void tappingAnAppLocksItInTheStore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        View tab = com.norvomex.hidephoto.lockscreen.AppsFragment.instance.getView();
        ListView list = (ListView) tab.findViewById(R.id.listView1);
        assertEquals(View.GONE, tab.findViewById(R.id.textView2).getVisibility());
        // The order of the two installed apps is not fixed, so MAIL's row is looked up: row 0 if
        // it holds MAIL, otherwise row 1.
        int row = ((AppItem) list.getItemAtPosition(0)).packageName.equals(MAIL) ? 0 : 1;
        assertEquals(MAIL, ((AppItem) list.getItemAtPosition(row)).packageName);
        View rowView = list.getChildAt(row);
        // One click locks MAIL in the store, and the same click again unlocks it.
        list.performItemClick(rowView, row, row);
        assertEquals(1, new AppLockStore(app).getLockedApps().size());
        assertTrue(new AppLockStore(app).getLockedApps().contains(MAIL));
        list.performItemClick(rowView, row, row);
        assertTrue(new AppLockStore(app).getLockedApps().isEmpty());
    }

    @Test
    public void lockedAppInFrontIsLockedUntilPasscodeAndAgainAfterLeaving() {
        // A flag of 1 locks the package; the stop test uses 0 to unlock it.
        new AppLockStore(app).setLocked(MAIL, 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        startService(main);
        inFront(MAIL);
        // The launch intent is kept so the same lock screen can be built later.
        Intent shown = nextActivity();
        assertEquals(AppLockActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(MAIL, MyAppLockService.currentPackage);
        // Straight back from the lock screen, still locked: the lock screen again.
        inFront(app.getPackageName());
        inFront(MAIL);
        assertEquals(AppLockActivity.class.getName(), nextActivity().getComponent().getClassName());

        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, shown).setup().get();
        // 1111 is not the passcode, so the screen stays open.
        type(lock, R.id.rl1, R.id.rl1, R.id.rl1, R.id.rl1);
        assertFalse(lock.isFinishing());
        // A long press on delete comes before the right code, 1234, which finishes the screen and
        // drops MAIL from the service's static locked set.
        lock.findViewById(R.id.rlDelete).performLongClick();
        type(lock, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4);
        assertTrue(lock.isFinishing());
        assertFalse(MyAppLockService.lockedPackages.contains(MAIL));

        // Still in front after unlocking: stays open.
        inFront(app.getPackageName());
        inFront(MAIL);
        // Null here means no lock screen was started.
        assertNull(nextActivity());
        // Left, then back: locked again.
        inFront("com.example.launcher");
        inFront(MAIL);
        assertEquals(AppLockActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void stopActionWithNoLockedAppsStopsService() {
        new AppLockStore(app).setLocked(MAIL, 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MyAppLockService service = startService(main);
        // MAIL was locked so that the service started; now nothing is locked.
        new AppLockStore(app).setLocked(MAIL, 0);
        // With nothing locked, another resume and pause followed by draining the main looper must
        // leave the service stopped by its own stopSelf.
        main.resume().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void overEightDigitsClearsInput() {
        // With no service intent, the lock screen takes its package from this static field.
        MyAppLockService.currentPackage = MAIL;
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        // Eight digits with no 4 among them, so they can never match 1234, and the field holds all
        // eight.
        type(lock, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl5, R.id.rl6, R.id.rl7, R.id.rl8, R.id.rl9);
        assertEquals("12356789", ((EditText) lock.findViewById(R.id.lock_editText1)).getText().toString());
        // A ninth digit clears the field instead of being appended, and the screen stays open.
        type(lock, R.id.rl0);
        assertEquals("", ((EditText) lock.findViewById(R.id.lock_editText1)).getText().toString());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void colourChosenInSettingsIsLockBackground() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_lockColor).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = (GridView) shadowOf(dialog).getView();
        // Picking position 5 closes the dialog and shows LOCK_COLORS[5] in the settings row.
        grid.performItemClick(null, 5, 5);
        assertFalse(dialog.isShowing());
        int chosen = AppLockHelper.LOCK_COLORS[5];
        assertEquals(chosen, ((ColorDrawable) settings.findViewById(R.id.viewLockColor).getBackground()).getColor());

        // A lock screen built afterwards paints its main layout with that same colour.
        MyAppLockService.currentPackage = MAIL;
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        assertEquals(chosen, ((ColorDrawable) lock.findViewById(R.id.rll_main).getBackground()).getColor());
    }
}
