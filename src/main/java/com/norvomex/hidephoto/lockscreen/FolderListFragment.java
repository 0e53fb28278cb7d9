/*
 * Shows the folders under the app's images directory as a grid and lets the user create, open,
 * rename, delete or restore them. onCreate builds the view tree, fixes folderPath and starts
 * LoadFoldersTask. That task fills the static folders list in the background and then binds an
 * AlbumFolderAdapter to it; later changes edit that same list on the UI thread and call
 * notifyDataSetChanged. A long press leads through a chain of dialogs that pass the folder's
 * index, until DeleteTask or RestoreTask takes the FolderItem itself. RestoreTask reads the
 * restoreOriginal flag that the destination dialog sets just before starting it.
 */
package com.norvomex.hidephoto.lockscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdView;
import com.norvomex.hidephoto.AlbumViewerActivity;
import com.norvomex.hidephoto.AppConfig;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.ads.AdManager;
import com.norvomex.hidephoto.adapter.AlbumFolderAdapter;
import com.norvomex.hidephoto.adapter.FolderItem;
import com.norvomex.hidephoto.data.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The fragment is its own click, item-click and long-click listener, and the grid callbacks
 * resolve a position through the static folders list, so the adapter must show that list in the
 * same order.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FolderListFragment extends Fragment implements android.view.View.OnClickListener ,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {


    /**
     * Built once in onCreate and handed back unchanged by onCreateView, so every call to
     * onCreateView returns the same view tree.
     */
    View rootView;
    /**
     * Static, so it is shared by every instance of this fragment. LoadFoldersTask replaces it with
     * a fresh list and the adapter is then built on that list; after that, entries are added,
     * removed or edited only on the UI thread.
     */
    public static ArrayList<FolderItem> folders = new ArrayList<>();
    ImageButton addButton;
    /**
     * Root of the hidden folders: appDataPath plus a fixed subfolder, created in onCreate if
     * missing. Restoring to the export folder maps paths under it onto exportPath.
     */
    String folderPath;
    /**
     * Set in DestinationClickListener and read from RestoreTask's background thread. True sends
     * each file back to the folder recorded for its name; false moves the tree under exportPath.
     */
    boolean restoreOriginal;
    private Context context;
    /**
     * Null until LoadFoldersTask has finished, which is why onResume checks it before refreshing.
     */
    AlbumFolderAdapter adapter;
    RelativeLayout mainLayout;
    TextView loadingText;

    private com.google.android.gms.ads.AdLoader adLoader = null;

    public static AdView adView;

    GridView gridView;
    Animation hideAnimation, showAnimation;
    /**
     * Index of the first visible grid cell at the previous scroll callback. It starts at 0 and
     * lets ScrollListener tell which way the grid is scrolling.
     */
    private int lastFirstVisibleItem;
    SharedPreferences.Editor prefsEditor;
    /**
     * Store of hidden-file entries keyed by file name. Delete and restore clear the entry for each
     * file they handle, and restore also looks up a file's original folder here.
     */
    AppSettings fileStore;
    private RelativeLayout adContainer;


	
	/*------------------------------------------------
	 * 
	 * 							UI AND CONTENT UPDATOR
	 * 
	 *------------------------------------------------*/


    /**
     * updates empty view visibility
     */
    private void updateEmptyState() {
        // Called after each load, delete and restore, and on resume, so the prompt and the add
        // button follow whether folders is empty. The button's click comes back to onClick in this
        // fragment.
        if (folders.size() > 0) {
            loadingText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);

        } else {

            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(getResources().getString(R.string.add_folder_string));
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(this);
        }
    }
	
	/*------------------------------------------------
	 * 
	 * 							SUBROUTINES
	 * 
	 *------------------------------------------------*/


    /**
     * loads folders in the background
     */
    private void loadFolders() {
        // The task reads the disk in the background and binds the adapter only on completion, so
        // the grid has no adapter until then.
        new LoadFoldersTask().execute();
    }

    /**
     * shows custom dialog for creating folder
     */
    private void showCreateFolderDialog() {

        // Uses the same custom_dialog layout as the rename dialog, where rlCreate is the confirm
        // button. The dialog is handed to the listener so it is closed only when a folder is
        // actually made.
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_dialog, null);
        TextView title = (TextView) layout.findViewById(R.id.textView1);
        title.setTypeface(AppConfig.typeface);
        final EditText nameInput = (EditText) layout.findViewById(R.id.editText1);
        // Keeps the soft keyboard up as soon as the dialog opens, so the name can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        nameInput.setTypeface(AppConfig.typeface);
        layout.findViewById(R.id.rlCreate).setOnClickListener(
                new CreateClickListener(nameInput, dialog));
        layout.findViewById(R.id.rlCancel).setOnClickListener(
                new RenameCancelListener(dialog));
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * scans media path
     *
     * @param path
     */
    private void scanMedia(String path) {
        // No MIME types are given and the completion callback does nothing, so the call only asks
        // the media store to index the path. Restore uses it on destination paths so restored
        // images can show up in galleries.
        MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

    }

    /**
     * lists all folders in target folder
     *
     * @param target
     * @return
     */
    private ArrayList<FolderItem> listFolders(String target) {
        // Each direct child, file or folder, becomes one FolderItem holding its absolute path and
        // bare name. Nothing below the first level is read, and the order is whatever listFiles
        // returns.
        File file = new File(target);
        ArrayList<FolderItem> mFolders = new ArrayList<FolderItem>();
        for (File f : file.listFiles()) {
            mFolders.add(new FolderItem(f.getAbsolutePath(), f.getName()));
        }
        return mFolders;
    }

    /**
     * shows rename dialog
     *
     * @param folderIndex
     */
    private void showRenameDialog(int folderIndex) {
        // Reuses custom_dialog but swaps the confirm button: rlRename is shown and rlCreate
        // hidden, so only RenameClickListener can act.
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_dialog, null);

        TextView title = (TextView) layout.findViewById(R.id.textView1);
        title.setTypeface(AppConfig.typeface);
        title.setText("Rename");
        layout.findViewById(R.id.rlRename).setVisibility(
                View.VISIBLE);
        layout.findViewById(R.id.rlCreate).setVisibility(
                View.GONE);
        RelativeLayout cancel = (RelativeLayout) layout
                .findViewById(R.id.rlCancel);

        // The FolderItem is captured here, so a rename updates this object in place even if its
        // grid position changes before the button is pressed.
        final FolderItem item = folders.get(folderIndex);
        final File folder = new File(item.path);
        final String oldName = folder.getName();
        final EditText nameInput = (EditText) layout
                .findViewById(R.id.editText1);
        nameInput.setText(oldName);
        nameInput.setTypeface(AppConfig.typeface);

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        layout.findViewById(R.id.rlRename).setOnClickListener(
                new RenameClickListener(nameInput, folder, item, oldName,
                        dialog));

        cancel.setOnClickListener(new DismissClickListener(dialog));
        dialog.setContentView(layout);

        dialog.show();
    }

    /**
     * shows restore ways dialog. either restore in memory/calculator or
     * original path
     *
     * @param folderIndex
     */
    private void showRestoreOptions(int folderIndex) {

        // The option order must match DestinationClickListener: index 0 restores to the recorded
        // original folders, index 1 to the export folder.
        CharSequence options[] = new CharSequence[]{
                "Real Path from where taken",
                "Calculator folder in memory",
        };


        AlertDialog.Builder builder;
        // On Lollipop and later the platform Material alert theme is applied; older devices get
        // the default dialog look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setTitle("Choose destination folder");
        builder.setItems(options, new DestinationClickListener(folderIndex));
        builder.show();
    }

    /**
     * shows delete confirmation dialog
     *
     * @param folderIndex
     */
    private void showDeleteDialog(int folderIndex) {
        // Only the index is passed on. DeleteConfirmListener looks the item up when Delete is
        // pressed, and Cancel just closes the dialog.
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.delete_dialog, null);

        dialog.setContentView(layout);
        View del = layout.findViewById(R.id.rlDelete);
        View cancel = layout
                .findViewById(R.id.rlCancel);
        del.setOnClickListener(new DeleteConfirmListener(folderIndex, dialog));
        cancel.setOnClickListener(new DeleteCancelListener(dialog));
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreate has already inflated and wired the whole layout, so the inflater and container
        // are ignored and the cached tree is returned.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * initialise parameters
         */
        context = getActivity().getApplicationContext();
        // The application context is kept rather than the activity; it serves the settings store,
        // animations, preferences, the adapter and the viewer intent.
        fileStore = new AppSettings(context);
        if (AppConfig.appDataPath == null
                || AppConfig.appDataPath.length() < 5) {
            AppConfig.appDataPath = "" + AppConfig.appDataPath;
        }
        // Every hidden folder sits directly under this path. It is created here so listFolders has
        // a directory to list on first run.
        folderPath = AppConfig.appDataPath + "/Images1769";

        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Inflated with no parent, so the container later given to onCreateView plays no part in
        // the layout.
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout, null);


        //Initializing AdView
        ((AdView) rootView.findViewById(R.id.adView)).loadAd(new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build());

        addButton = (ImageButton) rootView.findViewById(R.id.btnAddFolder1);
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        gridView = (GridView) rootView.findViewById(R.id.gridView1);

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlmain);
        // The fragment itself receives taps and long presses on grid cells, and both map the
        // position into folders.
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        /*
         * initialising floating action button
         */
        FloatingActionButton fab = (FloatingActionButton) rootView
                .findViewById(R.id.fab);
        // The hide animation ends by setting the FAB to GONE through FabAnimationListener. The
        // show animation has no listener, so ScrollListener makes the FAB visible before starting
        // it.
        hideAnimation = AnimationUtils.loadAnimation(context,
                R.anim.hide_to_bottom);
        hideAnimation.setAnimationListener(new FabAnimationListener(fab));
        showAnimation = AnimationUtils.loadAnimation(context,
                R.anim.show_from_bottom);
        fab.setOnClickListener(new AddFolderClickListener());

        /*
         * load FAB with a little delay
         */
        Handler mHandler = new Handler();
        // The Handler is bound to the main thread's looper here, so ShowFabRunnable makes the FAB
        // visible and pops it in 500 ms after creation.
        mHandler.postDelayed(new ShowFabRunnable(fab), 500);

        prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Loading starts only after every view its onPostExecute touches (gridView, loadingText,
        // addButton) has been looked up above.
        loadFolders();
        // listen for scroll events


        gridView.setOnScrollListener(new ScrollListener(fab));
    }

    @Override
    public void onClick(View v) {
        // Only btnAddFolder1 is registered with this listener, in updateEmptyState; any other id
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.btnAddFolder1:
                showCreateFolderDialog();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The position indexes folders directly. An ad is requested first, then
        // AlbumViewerActivity opens with the folder's absolute path under the extra key path.
        String path = folders.get(i).path;
        AdManager.showAd(getActivity());
        Intent intent = new Intent(context, AlbumViewerActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);

    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {

        // The action order must match ActionClickListener: 0 delete, 1 restore, 2 rename.
        CharSequence actions[] = new CharSequence[]{"Delete",
                "Unhide and Restore"
                , "Rename"
        };


        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setTitle("Choose action");
        builder.setItems(actions, new ActionClickListener(i));
        builder.show();
        // Returning true consumes the long press, so onItemClick does not also open the album.
        return true;
    }

    @Override
    public void onResume() {
        /*
         * reload folder lists
         */
        super.onResume();
        // Redraws from the in-memory folders list without rereading the disk; skipped while the
        // first load is still running.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyState();

        }
        // Only when the static adView is non-null does it get a listener that shows adContainer
        // once an ad has loaded.
        if (adView != null) {
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Deletes one folder, or a single file, in the background under a non-cancelable progress
     * dialog, then removes its FolderItem from folders on the UI thread.
     */
    public class DeleteTask extends AsyncTask<Void, Void, Void> {

        FolderItem item;
        ProgressDialog progressDialog;

        public DeleteTask(FolderItem item) {
            super();
            this.item = item;
        }

        /**
         * Depth-first: a subdirectory is emptied before its own delete, since File.delete removes
         * only empty directories. Each plain file also loses its entry in the hidden store, keyed
         * by file name alone.
         */
        private void deleteDirectory(File dir) {
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                    f.delete();
                } else {
                    f.delete();
                    fileStore.removeHiddenEntry(f.getName());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A folder is emptied and then removed; a plain file is removed and its store entry
            // cleared, matching what deleteDirectory does for each file.
            File target = new File(item.path);
            if (target.isDirectory()) {
                deleteDirectory(target);
                target.delete();
            } else {
                target.delete();
                fileStore.removeHiddenEntry(target.getName());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Errors while dismissing are caught here so the list update below still runs.
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
            }

            // The list the grid reads is changed on the UI thread only.
            folders.remove(item);
            updateEmptyState();
            adapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before doInBackground starts. The task publishes no
            // progress, so the dialog only signals that work is under way.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting file...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

            super.onPreExecute();
        }

    }


    /**
     * Moves every file of one folder out of the hidden area, either to each file's recorded
     * original folder or to the export folder. It reports a file count and, through the Integer
     * progress values, the percentage copied of the current file only.
     */
    class RestoreTask extends AsyncTask<Void, Integer, File> {
        /**
         * processedCount goes up once per file and feeds the n/fileCount label. lastProgress holds
         * the last percentage shown, so the bar only moves forward within a file.
         */
        int processedCount = 0;
        int lastProgress = -1;
        /**
         * Set in doInBackground to the number of direct children of the folder, subfolders
         * included.
         */
        int fileCount;
        TextView countText, progressText;
        ProgressBar progressBar;
        FolderItem item;
        ProgressDialog progressDialog;

        public RestoreTask(FolderItem item) {
            super();
            this.item = item;
        }

        /**
         * Recurses before deleting each subdirectory, so a subfolder whose files were all moved is
         * removed. If any file stays behind, that directory's delete fails and the folder remains.
         */
        private void restoreDirectory(File dir) {
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    restoreDirectory(f);
                    f.delete();
                } else {
                    restoreFile(f);

                }
            }
        }

        /**
         * Computes the destination and creates its parent folders, then tries a plain rename,
         * falls back to a byte copy plus delete, and finally to commons-io moveFile. On whichever
         * route succeeds, the store entry is removed and the file is added to the gallery.
         */
        private void restoreFile(File f) {
            String oldPath = f.getAbsolutePath();
            processedCount++;
            String parentPath = "";
            // For a hidden file a.jpg: with restoreOriginal the target is the stored original
            // folder plus /a.jpg. Otherwise folderPath inside its path is replaced by exportPath,
            // so folderPath/Trip/a.jpg becomes exportPath followed by /Trip/a.jpg.
            if (restoreOriginal) {
                parentPath = fileStore.getOriginalFolder(f.getName())
                        + "/" + f.getName();
                scanMedia(parentPath);
            } else {
                parentPath = oldPath.replace(folderPath,
                        AppConfig.exportPath);
            }
            // Concatenating a null original folder yields the text "null/", so a file with no
            // store entry lands here and is sent to the root of external storage, keeping only
            // the file name.
            if (parentPath.startsWith("null/")) {
                parentPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/" + f.getName();
                scanMedia(parentPath);
            }
            // Posts the n/fileCount label update. processedCount is read when the runnable runs on
            // the UI thread, not when it is posted.
            getActivity().runOnUiThread(new ProgressCountRunnable());
            File target = new File(parentPath);
            // Missing destination folders are created first, since neither the rename nor the
            // stream copy creates them.
            File parent = target.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // renameTo returns false in cases such as a move across storage volumes; the bytes are
            // then copied instead, and that copy is what drives the percentage progress.
            if (!f.renameTo(target)) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(f);
                    out = new FileOutputStream(target);
                    byte[] buf = new byte[1024];
                    int len;
                    // Reset for each file, so the first percentage of a new file is shown even
                    // when it is lower than the last one of the previous file.
                    lastProgress = -1;
                    long prog = 0L;
                    // size is taken once, before any bytes are read
                    int available = in.available();
                    while ((len = in.read(buf)) != -1) {
                        prog += len;
                        // Percent of bytes copied so far against the size taken above. For a
                        // 2048-byte file and the 1024-byte buffer, the first read gives
                        // 1024*100/2048 = 50 and the second gives 100.
                        int progressed = (int) ((prog * 100L) / available);
                        publishProgress(progressed);
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // If the plain delete of the source fails, commons-io forceDelete is tried; it
                    // throws on failure, which sends control into the catch below.
                    if (!f.delete()) {
                        org.apache.commons.io.FileUtils.forceDelete(f);
                    }
                    // The store entry is cleared only after the copy is complete and the source is
                    // gone; the target is then registered with the gallery and scanned.
                    fileStore.removeHiddenEntry(f.getName());
                    AppConfig.addToGallery(context, target, "image/*");
                    scanMedia(parentPath);
                } catch (Exception e) {
                    // A failed copy closes whichever streams were opened and hands the whole move
                    // to commons-io. Only if that also throws does the user see the error toast,
                    // posted to the UI thread.
                    org.apache.commons.io.IOUtils.closeQuietly(in);
                    org.apache.commons.io.IOUtils.closeQuietly(out);
                    try {
                        org.apache.commons.io.FileUtils.moveFile(f, target);
                        fileStore.removeHiddenEntry(f.getName());
                        AppConfig.addToGallery(context, target, "image/*");

                    } catch (IOException e1) {
                        getActivity().runOnUiThread(new ErrorRunnable());
                    }
                }
            } else {
                fileStore.removeHiddenEntry(f.getName());
                AppConfig.addToGallery(context, target, "image/*");
            }

        }

        @Override
        protected File doInBackground(Void... params) {
            // A folder with no children returns null, which onPostExecute turns into the
            // empty-folder message. A plain file is restored on its own, and its store entry is
            // cleared again here.
            File target = new File(item.path);
            if (target.isDirectory()) {
                fileCount = target.list().length;
                if (fileCount > 0) {
                    // Shows 1/fileCount before the first file is processed, so the label is not
                    // blank while that file moves.
                    getActivity().runOnUiThread(
                            new FirstProgressRunnable());
                    restoreDirectory(target);
                    // Removes the folder itself only if everything inside was moved, since
                    // File.delete fails on a non-empty directory. onPostExecute checks exists() to
                    // see which happened.
                    target.delete();
                } else {
                    return null;
                }
            } else {
                restoreFile(target);
                fileStore.removeHiddenEntry(target.getName());
            }
            return target;
        }

        @Override
        protected void onPostExecute(File result) {
            // Every UI step sits inside one try whose catch is empty, so any exception here ends
            // the update without a message.
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (result != null) {
                    // Dropped on the UI thread, and only once nothing is left hidden in it.
                    if (!result.exists()) {
                        folders.remove(item);
                    }
                    updateEmptyState();
                    adapter.notifyDataSetChanged();
                    Log.d("sure", "file path: " + result.getName());
                    // The message follows the same restoreOriginal flag the task used, so it names
                    // the destination that was chosen.
                    if (restoreOriginal) {
                        Toast.makeText(
                                getActivity(),
                                "Files are restored at location from where it was taken",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(
                                getActivity(),
                                "Files are restored at memory/"
                                        + getResources().getString(
                                        R.string.app_name),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(),
                            "Empty Folder! nothing to restore",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The translucent ProgressDialog is shown first and then given the custom
            // progress_dialog layout. countText, progressText and progressBar are kept so the
            // runnables and onProgressUpdate can write to them.
            progressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.progress_dialog, null);
            progressDialog.show();
            progressDialog.setContentView(layout);
            progressDialog.setCancelable(false);
            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
            TextView text1 = (TextView) layout.findViewById(R.id.textView2);
            TextView tvtitle = (TextView) layout.findViewById(R.id.tvTitle);
            tvtitle.setText("Please wait..Unhiding image(s)");
            tvtitle.setTypeface(AppConfig.typeface);
            text1.setTypeface(AppConfig.typeface);
            countText = (TextView) layout.findViewById(R.id.tvCount);
            progressText = (TextView) layout.findViewById(R.id.tvProgress);
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.textslidedown);
            text1.startAnimation(anim);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            // Only a rise over lastProgress updates the views: for the values 10, 10, 25 the views
            // change at 10 and at 25, and the repeat is skipped.
            if (progress - lastProgress > 0) {
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                lastProgress = progress;
            }
            super.onProgressUpdate(values);
        }

        /**
         * Posted from restoreFile when every way of moving a file has failed; the files after it
         * are still processed.
         */
        class ErrorRunnable implements Runnable {

            @Override
            public void run() {
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        "Error ,File Unhide Failed..", Toast.LENGTH_LONG)
                        .show();
            }

        }

        class ProgressCountRunnable implements Runnable {

            @Override
            public void run() {
                countText.setText(processedCount + "/"
                        + fileCount);
            }

        }

        class FirstProgressRunnable implements Runnable {

            @Override
            public void run() {
                countText.setText("1" + "/" + fileCount);

            }

        }

    }


    /**
     * Creates the folder under folderPath, adds it to folders and refreshes the grid. The dialog
     * stays open on an empty or existing name so the user can correct it.
     */
    class CreateClickListener implements View.OnClickListener {

        private final EditText nameInput;
        private final Dialog dialog;

        CreateClickListener(EditText editText, Dialog dialog) {
            this.nameInput = editText;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            String name = nameInput.getText().toString();
            // Input made only of whitespace counts as empty. Otherwise the first character is
            // upper-cased, so photos becomes the folder Photos, and the existence check uses that
            // capitalized name.
            if (name.trim().length() > 0) {

                File direct = new File(folderPath
                        + "/"
                        + (Character.toString(name.charAt(0)).toUpperCase() + name
                        .substring(1)));

                if (direct.exists()) {
                    Snackbar.make(
                            mainLayout,

                            "Folder already exists.", Snackbar.LENGTH_LONG).show();
                } else {
                    direct.mkdirs();
                    dialog.dismiss();

                    // The new item is appended at the end of folders, so it shows last in the grid
                    // until the list is next rebuilt from disk.
                    folders.add(new FolderItem(direct
                            .getAbsolutePath(), direct.getName()));

                    // The prompt and the add button are hidden directly rather than through
                    // updateEmptyState, since the list is now known to be non-empty.
                    loadingText.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }


            } else {
                Snackbar.make(
                        mainLayout,
                        "Please Enter Folder Name", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads folderPath off the UI thread and assigns the result to the static folders field.
     * onPostExecute then builds the adapter on that new list, on the UI thread, and updates the
     * empty state.
     */
    class LoadFoldersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            folders = listFolders(folderPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            adapter = new AlbumFolderAdapter(context, folders, false);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(adapter);
            updateEmptyState();
            super.onPostExecute(result);
        }

    }

    /**
     * Hides the FAB at the end of hideAnimation, so it stays gone until ScrollListener shows it
     * again when the grid scrolls back toward the top.
     */
    class FabAnimationListener implements Animation.AnimationListener {

        private final FloatingActionButton fab;

        FabAnimationListener(FloatingActionButton fab) {
            this.fab = fab;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            fab.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationStart(Animation arg0) {

        }

    }

    class DeleteCancelListener implements android.view.View.OnClickListener {
        private final Dialog dialog;

        DeleteCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    /**
     * The FolderItem is looked up only when Delete is pressed, using the position fixed at
     * long-press time; DeleteTask is started with it and the dialog closed.
     */
    class DeleteConfirmListener implements android.view.View.OnClickListener {

        private final int folderIndex;
        private final Dialog dialog;

        DeleteConfirmListener(int folderIndex, Dialog dialog) {
            this.folderIndex = folderIndex;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            new DeleteTask(folders.get(folderIndex)).execute();
            dialog.dismiss();
        }
    }

    /**
     * Sets restoreOriginal from the chosen option before starting RestoreTask, so the background
     * thread reads the chosen destination. For the export option it also fills in a default
     * exportPath of external storage plus the app name when none is set, and creates that folder.
     */
    class DestinationClickListener implements DialogInterface.OnClickListener {
        private final int folderIndex;

        DestinationClickListener(int folderIndex) {
            this.folderIndex = folderIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0:
                    restoreOriginal = true;
                    break;
                case 1:
                    restoreOriginal = false;
                    break;
            }
            if (!restoreOriginal) {
                if (AppConfig.exportPath == null) {
                    AppConfig.exportPath = Environment
                            .getExternalStorageDirectory()
                            + "/"
                            + getActivity().getResources().getString(
                            R.string.app_name) + "/";
                }
                File restoreParent = new File(AppConfig.exportPath);
                if (!restoreParent.exists()) {
                    restoreParent.mkdirs();
                }
            }

            // The item is resolved from the index at task start and handed over, so the task no
            // longer depends on grid positions.
            new RestoreTask(folders.get(folderIndex)).execute();
        }
    }

    class DismissClickListener implements android.view.View.OnClickListener {

        private final Dialog dialog;

        DismissClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    /**
     * Renames the folder on disk within the same parent and, on success, updates the captured
     * FolderItem's name and path in place before refreshing the grid. Unlike creation, the name is
     * used exactly as typed, neither trimmed nor capitalized, and the dialog stays open for an
     * empty, taken or failed name.
     */
    class RenameClickListener implements android.view.View.OnClickListener {

        private final EditText nameInput;
        private final File folder;
        private final FolderItem item;
        private final String oldName;
        private final Dialog dialog;

        RenameClickListener(EditText nameInput, File folder, FolderItem item,
                            String oldName, Dialog dialog) {
            this.nameInput = nameInput;
            this.folder = folder;
            this.item = item;
            this.oldName = oldName;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {

            String name = nameInput.getText().toString();
            if (name.length() > 0) {
                File newFolder = new File(folder.getParentFile(), name);
                if (newFolder.exists()) {
                    Snackbar.make(
                            mainLayout,

                            "Folder already exists. choose different name",
                            Snackbar.LENGTH_LONG).show();
                } else if (!folder.renameTo(newFolder)) {
                    Snackbar.make(
                            mainLayout,
                            "Folder could not be renamed. choose different name",
                            Snackbar.LENGTH_LONG).show();
                } else {
                    folder.delete();
                    item.name = name;
                    item.path = newFolder.getAbsolutePath();
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                }
            } else {
                Snackbar.make(
                        mainLayout,
                        "Please Enter Folder Name", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Routes the menu choice to its dialog and passes the same position on.
     */
    class ActionClickListener implements DialogInterface.OnClickListener {

        private final int folderIndex;

        ActionClickListener(int folderIndex) {
            this.folderIndex = folderIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0:
                    showDeleteDialog(folderIndex);

                    break;
                case 1:
                    showRestoreOptions(folderIndex);

                    break;
                case 2:
                    showRenameDialog(folderIndex);

                    break;
            }
        }
    }

    class RenameCancelListener implements android.view.View.OnClickListener {

        private final Dialog dialog;

        RenameCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    /**
     * Makes the FAB visible and plays the pop-up animation; onCreate posts it once with a 500 ms
     * delay.
     */
    class ShowFabRunnable implements Runnable {

        private final FloatingActionButton fab;

        ShowFabRunnable(FloatingActionButton fab) {
            this.fab = fab;
        }

        @Override
        public void run() {
            fab.setVisibility(View.VISIBLE);
            fab.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.fab_popup));

        }
    }

    /**
     * Takes the same route as the empty-state button: both open the create-folder dialog.
     */
    class AddFolderClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            showCreateFolderDialog();
        }
    }

    class ScrollListener implements AbsListView.OnScrollListener {

        private final FloatingActionButton fab;

        ScrollListener(FloatingActionButton fab) {
            this.fab = fab;
        }

        /**
         * The direction comes from comparing the first visible index with the last one seen. Going
         * from 3 to 5 plays hideAnimation, which ends with the FAB GONE; going from 5 to 2 makes
         * the FAB visible and plays showAnimation.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            /*
             * check scroll direction
             */
            if (firstVisibleItem > lastFirstVisibleItem) {
                // hide
                fab.startAnimation(hideAnimation);
            } else if (firstVisibleItem < lastFirstVisibleItem) {
                // appear
                fab.setVisibility(View.VISIBLE);
                fab.startAnimation(showAnimation);

            }
            // An unchanged index starts no animation.
            lastFirstVisibleItem = firstVisibleItem;

        }

        /**
         * Scroll state changes are ignored; only the position changes reported to onScroll drive
         * the FAB.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

    }
}
