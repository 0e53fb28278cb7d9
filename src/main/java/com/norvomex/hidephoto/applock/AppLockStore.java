/*
 * Persists the set of locked apps. A package is locked when it is a key in the "locked_apps"
 * preferences, whatever its value, and unlocked when the key is removed. getLockedApps returns a
 * fresh set of the keys, so callers can change it without touching the file.
 */
package com.norvomex.hidephoto.applock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** The locked apps' package names, kept as keys of their own preferences file. */
public class AppLockStore {

    private final SharedPreferences prefs;

    public AppLockStore(Context context) {
        prefs = context.getSharedPreferences("locked_apps", Context.MODE_PRIVATE);
    }

    /** state 1 locks the package, 0 unlocks it. */
    public void setLocked(String packageName, int state) {
        // Any state other than 1 unlocks, so 2 or -1 behave like 0.
        if (state == 1) {
            prefs.edit().putBoolean(packageName, true).commit();
        } else {
            prefs.edit().remove(packageName).commit();
        }
    }

    public Set<String> getLockedApps() {
        return new HashSet<String>(prefs.getAll().keySet());
    }
}
