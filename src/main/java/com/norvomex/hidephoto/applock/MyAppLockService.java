/*
 * Runs a loop through a Handler every 500 ms that asks which package is in front and opens
 * AppLockActivity while that package is in lockedPackages. storedPackages mirrors the saved lock
 * list. The static lockedPackages starts as a copy of it and is what AppLockActivity shrinks; the
 * loop refills it when a stored app leaves the front. The receiver reloads both sets on the START
 * and STOP broadcasts.
 */
package com.norvomex.hidephoto.applock;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.norvomex.hidephoto.MainActivity;
import com.norvomex.hidephoto.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the app in front and shows AppLockActivity over a locked one. An app unlocked there
 * (AppLockActivity removes it from lockedPackages) is locked again once it leaves the front.
 */
public class MyAppLockService extends Service {

    public static String currentPackage;
    /**
     * Static so AppLockActivity can change it; loadLockedApps replaces it with a new set rather
     * than clearing it.
     */
    public static Set<String> lockedPackages;

    static final int NOTIFICATION_ID = 11259186;
    static final long CHECK_INTERVAL = 500;

    Set<String> storedPackages;
    /**
     * The last package seen in front other than this app; null until the first check.
     */
    String lastPackage;
    final Handler handler = new Handler();
    final Runnable checkTask = new ForegroundCheck();
    final BroadcastReceiver lockReceiver = new LockReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadLockedApps();
        IntentFilter filter = new IntentFilter(AppLockHelper.START_LOCK_ACTION);
        filter.addAction(AppLockHelper.STOP_LOCK_ACTION);
        registerReceiver(lockReceiver, filter);

        // Foreground under HelperService's notification id; HelperService then removes it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_transparent);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0));
        startForeground(NOTIFICATION_ID, builder.build());
        HelperService.start(this);

        handler.post(checkTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then reloads the lock list.
        return START_STICKY;
    }

    void loadLockedApps() {
        storedPackages = new AppLockStore(this).getLockedApps();
        // A separate copy, so removals made by the lock screen leave storedPackages intact.
        lockedPackages = new HashSet<String>(storedPackages);
    }

    class ForegroundCheck implements Runnable {
        @Override
        public void run() {
            String top = AppLockHelper.getForegroundPackage(MyAppLockService.this);
            // This app's own screens (the lock screen too) change nothing.
            if (!top.equals(getPackageName())) {
                if (!top.equals(lastPackage)) {
                    // Example: after app A is unlocked, switching to app B adds A back, so the
                    // next visit to A asks again.
                    if (lastPackage != null && storedPackages.contains(lastPackage)) {
                        lockedPackages.add(lastPackage);
                    }
                    lastPackage = top;
                }
                // Checked every round, so while a locked app stays in front the lock screen is
                // started again every 500 ms.
                if (lockedPackages.contains(top)) {
                    currentPackage = top;
                    Intent lock = new Intent(MyAppLockService.this, AppLockActivity.class);
                    lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lock);
                }
            }
            // Rescheduling itself keeps the loop going until onDestroy removes the pending
            // callback.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    }

    class LockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadLockedApps();
            // START only reloads; STOP also stops the service once no app is locked.
            if (AppLockHelper.STOP_LOCK_ACTION.equals(intent.getAction()) && storedPackages.isEmpty()) {
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkTask);
        unregisterReceiver(lockReceiver);
        stopForeground(true);
        super.onDestroy();
    }
}
