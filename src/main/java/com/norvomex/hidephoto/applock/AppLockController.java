/*
 * Static helpers for the lock feature's screens. They send the passcode through a mail app, show a
 * help dialog, and check or request usage access, which getForegroundPackage needs to see other
 * apps. Nothing is stored here; each call works only from its arguments.
 */
package com.norvomex.hidephoto.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.norvomex.hidephoto.R;

public class AppLockController {

    /** Hands the passcode to the device's mail app, addressed to the recovery email. */
    public static void sendPasswordEmail(Activity activity, String email, String password) {
        // ACTION_SENDTO with a mailto: URI addresses the message and leaves it to mail apps;
        // subject and body are prefilled.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " passcode");
        intent.putExtra(Intent.EXTRA_TEXT, "Your passcode is: " + password);
        activity.startActivity(intent);
    }

    public static void showInfoDialog(Activity activity, SharedPreferences.Editor editor) {
        // The dialog only informs; OK just closes it.
        new AlertDialog.Builder(activity)
                .setTitle("How it works")
                .setMessage("Open your hidden pictures and videos: on the calculator, type your passcode and then press \"=\".\n\n"
                        + "App lock: in the Applock tab, tap an app to lock or unlock it. A locked app asks for your passcode "
                        + "each time it is opened (allow usage access when asked).")
                .setPositiveButton("OK", null)
                .show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports the op's mode without throwing. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT is treated as no access here.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void requestUsageAccess(Activity activity) {
        // Opens the system usage access list; nothing is returned, so callers learn the outcome
        // only by calling hasUsageAccess again.
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}
