/*
 * Shared helpers for the lock screens and the hidden screens. They hold broadcast action names for
 * MyAppLockService and a lock-colour picker, decode asset bitmaps with subsampling, and check
 * call, screen and foreground state. The picker keeps its state in default SharedPreferences:
 * setupActivity reads lockBgColor for the swatch, and ColorClickListener writes lockBgColor and a
 * darker lockBgColorDark. getForegroundPackage feeds both AlbumViewerActivity's pause check and
 * MyAppLockService's loop.
 */
package com.norvomex.hidephoto.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norvomex.hidephoto.AppConfig;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.adapter.ColorAdapter;

import java.io.IOException;
import java.io.InputStream;

public class AppLockHelper {

    /**
     * Both actions make MyAppLockService reload its lock list; only STOP can stop it, and only
     * when no app stays locked.
     */
    public static final String START_LOCK_ACTION = "com.norvomex.hidephoto.START_LOCK";
    public static final String STOP_LOCK_ACTION = "com.norvomex.hidephoto.STOP_LOCK";

    /**
     * The picker's palette in grid order; a tapped position indexes this array directly, so the
     * grid's adapter is given exactly these entries.
     */
    static final int[] LOCK_COLORS = {0xFF3F51B5, 0xFF2196F3, 0xFF009688, 0xFF4CAF50,
            0xFFFF9800, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF795548, 0xFF607D8B, 0xFF212121, 0xFF00BCD4};

    public static void initialize(Context context) {
        // Nothing to prepare: night mode is never turned on.
    }

    /** The screens' dimming overlay; night mode is never on, so it stays hidden. */
    public static void applyNightMode(View overlay) {
        overlay.setVisibility(View.GONE);
    }

    /** Settings' lock-screen colour entry: a colour grid saving lockBgColor and lockBgColorDark. */
    public static void setupActivity(final Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final View swatch = activity.findViewById(R.id.viewLockColor);
        // Until a colour is picked, the theme's primary colour is shown.
        swatch.setBackgroundColor(prefs.getInt("lockBgColor", activity.getResources().getColor(R.color.colorPrimary)));
        ((TextView) activity.findViewById(R.id.tvLockColor)).setTypeface(AppConfig.typeface);
        activity.findViewById(R.id.rl_lockColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = prefs.getInt("lockBgColor", activity.getResources().getColor(R.color.colorPrimary));
                GridView grid = new GridView(activity);
                grid.setNumColumns(4);
                grid.setAdapter(new ColorAdapter(activity, LOCK_COLORS, current));
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("Lock screen colour").setView(grid).create();
                // The listener gets the dialog after create(), so a pick can dismiss it.
                grid.setOnItemClickListener(new ColorClickListener(prefs, swatch, dialog));
                dialog.show();
            }
        });
    }

    static class ColorClickListener implements AdapterView.OnItemClickListener {
        private final SharedPreferences prefs;
        private final View swatch;
        private final DialogInterface dialog;

        ColorClickListener(SharedPreferences prefs, View swatch, DialogInterface dialog) {
            this.prefs = prefs;
            this.swatch = swatch;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int color = LOCK_COLORS[position];
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Lowering the HSV value by a fifth gives the dark variant: a value of 1.0 becomes
            // 0.8, with hue and saturation unchanged.
            hsv[2] *= 0.8f;
            // commit writes synchronously, so both colours are saved before the dialog closes.
            prefs.edit().putInt("lockBgColor", color).putInt("lockBgColorDark", Color.HSVToColor(hsv)).commit();
            swatch.setBackgroundColor(color);
            dialog.dismiss();
        }
    }

    /** The asset decoded at about the given size, then scaled to it; null if it cannot be read. */
    public static Bitmap decodeScaledAsset(Context context, String assetPath, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size, with no pixels allocated.
            options.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving still meets both targets. A 2000×1000
            // asset for 400×200 goes 1, 2, 4 (500×250) and stops before 8 (250×125), so the decode
            // is never smaller than asked.
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // The final scaling stretches to exactly width×height, ignoring the aspect ratio.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isCallActive(TelephonyManager telephonyManager) {
        // Ringing and off-hook both count as a call.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(PowerManager powerManager) {
        // isInteractive replaces isScreenOn from API 20; both tell whether the device is awake for
        // use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    /**
     * The package of the app last brought to the front, from the last minute's usage events.
     * With no such event (or no usage access) this app's own package is returned, so nothing
     * is closed or locked on a guess.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static String getForegroundPackage(Context context) {
        String top = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // Only the last 60 seconds are searched, so an app that has stayed in front longer
            // with no new event is not seen and the fallback applies.
            UsageEvents events = usage.queryEvents(now - 60000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                // The last MOVE_TO_FOREGROUND event in the window wins.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = event.getPackageName();
                }
            }
        }
        return top != null ? top : context.getPackageName();
    }
}
