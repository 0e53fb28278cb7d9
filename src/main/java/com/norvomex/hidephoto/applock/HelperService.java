/*
 * When started through start(), posts a notification that opens MainActivity and briefly runs in
 * the foreground under MyAppLockService.NOTIFICATION_ID. It then removes that notification and
 * stops itself. It offers no binding, and START_NOT_STICKY keeps the system from restarting it.
 */
package com.norvomex.hidephoto.applock;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.norvomex.hidephoto.MainActivity;
import com.norvomex.hidephoto.R;

public class HelperService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Intent opened from the notification
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 and flags 0 mean that an existing matching pending intent for
        // MainActivity is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Notification
        String title = getString(R.string.app_name);
        String message = getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_transparent);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        // Start as a foreground service
        startForeground(MyAppLockService.NOTIFICATION_ID, notification);

        // Remove the notification right away and stop the service
        stopForeground(true);
        // Ends the service right after it leaves the foreground, so each start() call makes one
        // short run.
        stopSelf();

        return START_NOT_STICKY;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, HelperService.class);
        context.startService(starter);
    }
}
