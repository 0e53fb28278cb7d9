/*
 * Hides a selection off the main thread. Each file is moved into currentPath under its own name,
 * its source folder is recorded in AppSettings, and its media-store rows are deleted. Successes
 * are gathered in two parallel lists and handed to the listener on the main thread; a failure is
 * skipped so the other files still move.
 */
package com.norvomex.hidephoto.move;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.norvomex.hidephoto.custompicturesgallery.ImageItem;
import com.norvomex.hidephoto.data.AppSettings;
import com.norvomex.hidephoto.listener.HideListener;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Moves the selected files into currentPath, records each one's original folder and removes it
 * from the media store. The moved items are reported to onHideSuccess, a failed one to onHideError.
 */
public class HideFilesTask extends AsyncTask<Void, Void, Void> {
    Activity activity;
    ArrayList<ImageItem> items;
    String currentPath;
    AppSettings settings;
    HideListener listener;
    /**
     * movedItems and newPaths grow together, so index i of one matches index i of the other.
     */
    ArrayList<ImageItem> movedItems = new ArrayList<ImageItem>();
    ArrayList<String> newPaths = new ArrayList<String>();
    /**
     * When several files fail, only the last failure's message is kept.
     */
    String error;

    public HideFilesTask(Activity activity, ArrayList<ImageItem> items, String currentPath, AppSettings settings, HideListener listener) {
        this.activity = activity;
        this.items = items;
        this.currentPath = currentPath;
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (ImageItem item : items) {
            File file = new File(item.path);
            File target = new File(currentPath, file.getName());
            try {
                // moveFile renames, else copies and deletes the source.
                FileUtils.moveFile(file, target);
            } catch (IOException e) {
                // A file of the same name already in currentPath also fails the move, because
                // moveFile throws FileExistsException, which is an IOException.
                error = "Could not move " + file.getName();
                continue;
            }
            // Recorded only after a successful move, with the source's parent folder as the entry.
            settings.setOriginalFolder(file.getName(), file.getParent());
            String[] args = new String[]{item.path};
            // Both tables are cleared because the item may be a picture or a video; the row is
            // matched by its old path.
            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", args);
            activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data = ?", args);
            movedItems.add(item);
            newPaths.add(target.getAbsolutePath());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Both callbacks can fire in one run, success first; an empty selection calls neither.
        if (!movedItems.isEmpty())
            listener.onHideSuccess(movedItems, newPaths);
        if (error != null)
            listener.onHideError(error);
    }
}
