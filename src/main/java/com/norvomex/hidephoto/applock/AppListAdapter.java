/*
 * Builds the app lock list off the main thread and serves it to a list view. The constructor
 * starts AppLoadTask at once, and until it finishes the adapter reports zero rows. onPostExecute
 * swaps in the loaded list, refreshes, and calls the listener's hideHint. Each row shows the app's
 * icon and label, plus a lock or unlock image chosen from AppItem.locked.
 */
package com.norvomex.hidephoto.applock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.hidephoto.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The device's launchable apps (but this one) with their lock state; loaded in the background. */
public class AppListAdapter extends BaseAdapter {

    public interface AppItemListener {
        void hideHint();

        void onStateChanged(boolean state);
    }

    private final Context context;
    /**
     * Replaced whole on the main thread in onPostExecute rather than filled in place, so getView
     * never sees a half-built list.
     */
    private List<AppItem> items = new ArrayList<AppItem>();
    /**
     * If set only after loading has finished, hideHint is not called for that load.
     */
    private AppItemListener listener;

    public AppListAdapter(Context context) {
        this.context = context;
        // Each new adapter runs its own load and reads the lock state once, at load time.
        new AppLoadTask().execute();
    }

    public void setItemListener(AppItemListener listener) {
        this.listener = listener;
    }

    class AppLoadTask extends AsyncTask<Void, Void, List<AppItem>> {
        @Override
        protected List<AppItem> doInBackground(Void... params) {
            PackageManager pm = context.getPackageManager();
            Set<String> locked = new AppLockStore(context).getLockedApps();
            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> infos = pm.queryIntentActivities(launcher, 0);
            // Sorting before removing duplicates means that, for a package with several launcher
            // entries, the one whose label sorts first is kept.
            Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));
            List<AppItem> apps = new ArrayList<AppItem>();
            Set<String> seen = new HashSet<String>();
            for (ResolveInfo info : infos) {
                String packageName = info.activityInfo.packageName;
                // This app itself is left out, and seen.add returns false for a package already
                // listed.
                if (!packageName.equals(context.getPackageName()) && seen.add(packageName)) {
                    apps.add(new AppItem(packageName, info.loadLabel(pm).toString(),
                            info.loadIcon(pm), locked.contains(packageName)));
                }
            }
            return apps;
        }

        @Override
        protected void onPostExecute(List<AppItem> apps) {
            items = apps;
            notifyDataSetChanged();
            // The hint shows while the apps load.
            if (listener != null) {
                listener.hideHint();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and every view in a row is set again below, so a reused row never
        // keeps another app's icon or lock image.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.applist_item, parent, false);
        }
        AppItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.applist_item_icon)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.applist_item_name)).setText(item.label);
        convertView.findViewById(R.id.applist_item_image)
                .setBackgroundResource(item.locked ? R.drawable.app_lock : R.drawable.app_unlock);
        return convertView;
    }
}
