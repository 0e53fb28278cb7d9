/*
 * A plain holder for one app in the lock list, filled once by AppListAdapter's loader; every field
 * is public and mutable.
 */
package com.norvomex.hidephoto.applock;

import android.graphics.drawable.Drawable;

/** One launchable app in the app lock list. */
public class AppItem {

    public String packageName;
    public String label;
    public Drawable icon;
    public boolean locked;

    public AppItem(String packageName, String label, Drawable icon, boolean locked) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.locked = locked;
    }

    /** Every listed app can be locked. */
    public boolean isSelectable() {
        return true;
    }
}
