/*
 * Shows the hidden video folders under one app-data directory as a grid, and lets the user create,
 * open, rename, delete or unhide them. onCreate builds the view once, makes sure the folder root
 * exists and starts LoadFoldersTask, whose result becomes the static folders list behind
 * AlbumFolderAdapter. A long press opens an action menu that leads to dialogs, and those start
 * DeleteFolderTask or UnhideFolderTask. These tasks move or delete files in the background, then
 * change the list and the empty-state views on the UI thread. UnhideFolderTask reads the
 * restoreToOriginal flag, which showExportChoice sets just before starting it.
 */
package com.norvomex.hidephoto.lockscreen;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
 * The fragment implements the click and item listener interfaces itself, and it is registered as
 * the grid's item and long-click listener and as the add-folder button's click listener.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FolderFragment extends android.support.v4.app.Fragment implements
		OnClickListener, OnItemClickListener,
		OnItemLongClickListener {
	private Context appContext;
	android.view.View rootView;
	/**
	 * Root of the hidden folders, set in onCreate. Listing, folder creation and the export path
	 * rewrite in unhideFile all build on it.
	 */
	String videosPath;
	/**
	 * Set by showExportChoice before UnhideFolderTask starts. True sends files to their recorded
	 * source folders and false sends them to AppConfig.exportPath.
	 */
	boolean restoreToOriginal;
	/**
	 * This list is static, so it is shared by every instance. LoadFoldersTask replaces it
	 * wholesale, and the tasks remove items from it on the UI thread.
	 */
	public static ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
	/**
	 * Settings store keyed by bare file name. It gives each hidden file's source folder, and a
	 * file's entry is removed once the file is moved out or deleted.
	 */
	AppSettings fileStore;
	GridView gridView;
	ImageButton addFolderButton;
	/**
	 * Created in LoadFoldersTask.onPostExecute, so it is null until the first load completes,
	 * which is why onResume checks it.
	 */
	AlbumFolderAdapter adapter;
	Snackbar snackbar;
	RelativeLayout mainLayout;
	TextView loadingText;
	private RelativeLayout adLayout;
	private com.google.android.gms.ads.AdLoader adHelper = null;
	public static AdView adView;
	/**
	 * hideAnimation ends by setting the floating button to GONE, and showAnimation is played after
	 * the button is made VISIBLE again.
	 */
	Animation hideAnimation, showAnimation;

	/**
	 * Shows the prompt text and the add-folder button only when the list is empty, and hides both
	 * otherwise. The tasks call it after they change the list.
	 */
	private void updateEmptyState() {
		if (folders.size() > 0) {
			loadingText.setVisibility(View.GONE);
			addFolderButton.setVisibility(View.GONE);
		} else {
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText(getResources().getString(
					R.string.add_folder_string));
			addFolderButton.setVisibility(View.VISIBLE);
			addFolderButton.setOnClickListener(this);
		}
	}

	/**
	 * Runs the listing off the UI thread, and the grid gets its adapter only when the task's
	 * onPostExecute runs.
	 */
	private void loadFolders() {
		new LoadFoldersTask().execute();
	}

	/**
	 * Asks for a name and creates that folder under videosPath, then appends it to the shared list
	 * in place rather than reloading the list.
	 */
	private void showCreateDialog() {

		final Dialog dialog = new Dialog(getActivity(),
				R.style.CustomDialogTheme);
		LayoutInflater inflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_dialog, null);
		((TextView) view.findViewById(R.id.textView1))
				.setTypeface(AppConfig.typeface);
		final EditText nameField = (EditText) view
				.findViewById(R.id.editText1);
		nameField.setTypeface(AppConfig.typeface);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		view.findViewById(R.id.rlCreate).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String folderName = nameField.getText().toString();

						// Blank or whitespace-only names are refused with a snackbar, and the
						// dialog stays open.
						if (folderName.trim().length() > 0) {
							// Only the first character is upper-cased and the name is not trimmed,
							// so "trips" becomes "Trips" and "my trips" becomes "My trips".
							String capitalisedName = Character
									.toString(folderName.charAt(0))
									.toUpperCase()
									+ folderName.substring(1);
							File newFolder = new File(videosPath + "/"
									+ capitalisedName);

							// If a folder of that name already exists, the dialog stays open so
							// another name can be tried.
							if (newFolder.exists()) {
								AppConfig
										.showToast(appContext,
												"Error!! Directory already exists.");
							} else {
								newFolder.mkdirs();

								dialog.dismiss();
								// The new item goes to the end of the list. The empty-state views
								// are hidden directly, because the list now holds at least one
								// item.
								folders.add(new FolderItem(newFolder
										.getAbsolutePath(), newFolder.getName()));

								loadingText.setVisibility(View.GONE);
								addFolderButton.setVisibility(View.GONE);

								adapter.notifyDataSetChanged();

							}
						} else {
							snackbar = Snackbar.make(mainLayout,
									"Please Enter Folder Name",
									Snackbar.LENGTH_LONG);
							snackbar.show();
						}
					}
				});
		view.findViewById(R.id.rlCancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Asks the system media scanner to index one path. The completion callback is empty, so the
	 * caller neither waits for nor sees the result.
	 */
	private void scanMedia(String path) {

		MediaScannerConnection.scanFile(getActivity(), new String[] { path },
				null, new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {

					}
				});
	}

	/**
	 * Returns one FolderItem per entry directly inside path, in the order File.listFiles gives,
	 * without checking whether each entry is a directory.
	 */
	private ArrayList<FolderItem> listFolders(String path) {
		ArrayList<FolderItem> items = new ArrayList<FolderItem>();
		File file = new File(path);

		for (File f : file.listFiles()) {
			items.add(new FolderItem(f.getAbsolutePath(), f.getName()));
		}
		return items;
	}

	/**
	 * Reuses the create dialog layout, swapping the create row for the rename row and pre-filling
	 * the current name. The item is fetched by position when the dialog opens and the rename
	 * changes that same object, so the grid updates without a reload.
	 */
	private void showRenameDialog(final int itemPosition) {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.CustomDialogTheme);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.custom_dialog, null);
		TextView tvTitle = ((TextView) rootView.findViewById(R.id.textView1));
		tvTitle.setTypeface(AppConfig.typeface);
		TextView tvCancel = ((TextView) rootView.findViewById(R.id.tvCancel));
		tvCancel.setTypeface(AppConfig.typeface);
		((TextView) rootView.findViewById(R.id.tvRename))
				.setTypeface(AppConfig.typeface);

		tvTitle.setText("Rename");
		rootView.findViewById(R.id.rlRename).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.rlCreate).setVisibility(View.GONE);

		RelativeLayout rlCancel = (RelativeLayout) rootView
				.findViewById(R.id.rlCancel);

		final FolderItem folderItem = folders.get(itemPosition);
		final File oldFile = new File(folderItem.path);

		final String oldName = oldFile.getName();

		final EditText etNewName = (EditText) rootView
				.findViewById(R.id.editText1);

		etNewName.setText(oldName);
		etNewName.setTypeface(AppConfig.typeface);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		rootView.findViewById(R.id.rlRename).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String newName = etNewName.getText().toString();
						// Unlike creation, this accepts whitespace-only names and applies no
						// capitalisation.
						if (newName.length() > 0) {
							// only the last path segment is renamed
							File newFile = new File(oldFile.getParentFile(),
									newName);
							// An existing target is refused before renameTo is called, so a folder
							// is never renamed onto another one.
							if (newFile.exists()) {
								snackbar = Snackbar
										.make(mainLayout,
												"same name already exists. try another name",
												Snackbar.LENGTH_LONG);
								snackbar.show();
							} else if (!oldFile.renameTo(newFile)) {
								snackbar = Snackbar
										.make(mainLayout,
												"could not rename. try another name",
												Snackbar.LENGTH_LONG);
								snackbar.show();
							} else {
								oldFile.delete();
								// The path and name of the shared item are updated in place, so
								// the folder keeps its position in the list.
								folderItem.name = newName;
								folderItem.path = newFile.getAbsolutePath();
								dialog.dismiss();
								adapter.notifyDataSetChanged();
							}
						} else {
							snackbar = Snackbar.make(mainLayout,
									"Enter Some name first.",
									Snackbar.LENGTH_LONG);
							snackbar.show();
						}
					}
				});

		rlCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(rootView);
		dialog.show();
	}

	/**
	 * Lets the user pick where unhidden files go, stores the choice in restoreToOriginal, prepares
	 * the export folder when needed, and then starts UnhideFolderTask for the item at position.
	 */
	private void showExportChoice(final int position) {
		CharSequence[] items = new CharSequence[] {
				"Real Path from where taken", "Calculator Folder in memory" };
		AlertDialog.Builder builder = null;
		// On Lollipop and later the Material light alert theme is applied, and older versions use
		// the default dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			builder = new AlertDialog.Builder(getActivity(),
					android.R.style.Theme_Material_Light_Dialog_Alert);
		else
			builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Choose destination folder");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					restoreToOriginal = true;
					break;
				case 1:
					restoreToOriginal = false;
					break;
				}

				if (!restoreToOriginal) {
					// The export path is built only while AppConfig holds none: external storage
					// root, then the app name, then a trailing slash. It is reused after that.
					if (AppConfig.exportPath == null)
						AppConfig.exportPath = Environment
								.getExternalStorageDirectory()
								+ "/"
								+ getActivity().getResources().getString(
										R.string.app_name) + "/";
					// The folder is created up front, and unhideFile also creates each file's
					// parent folder as needed.
					File file = new File(AppConfig.exportPath);
					if (!file.exists())
						file.mkdirs();
				}
				// The item is fetched by position at the moment of the choice, and the task holds
				// that object until it ends.
				new UnhideFolderTask(folders.get(position)).execute();
			}
		});
		builder.show();
	}

	/**
	 * Confirms deletion, then starts DeleteFolderTask on the item at that position before
	 * dismissing the dialog.
	 */
	private void showDeleteDialog(final int itemPosition) {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.CustomDialogTheme);
		View deleteView = getActivity().getLayoutInflater().inflate(
				R.layout.delete_dialog, null);
		dialog.setContentView(deleteView);

		deleteView.findViewById(R.id.rlDelete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						new DeleteFolderTask(folders.get(itemPosition))
								.execute();
						dialog.dismiss();

					}
				});

		deleteView.findViewById(R.id.rlCancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * This returns the view built in onCreate(Bundle), so the inflater and container are not used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup mainContainer,
			Bundle bundle) {
		return rootView;
	}

	/**
	 * Does all the view setup here rather than in onCreateView: it resolves the folder root,
	 * inflates the layout, wires the grid and the floating button, and starts the first load.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// The application context outlives the activity, and it is used for settings, inflation,
		// toasts and the adapter.
		appContext = getActivity().getApplicationContext();

		fileStore = new AppSettings(this.appContext);
		// Concatenating with "" turns a null appDataPath into the string "null". A non-null value is
		// left as it was.
		if (AppConfig.appDataPath == null || AppConfig.appDataPath.length() < 5)
			AppConfig.appDataPath = AppConfig.appDataPath + "";
		// Hidden folders live in a fixed subfolder of appDataPath. It is created here when
		// missing, so the later listing finds a directory.
		videosPath = AppConfig.appDataPath + "/" + "Videos1769";
		File file = new File(videosPath);
		if (!file.exists())
			file.mkdirs();

		// The whole layout is inflated once with no parent and handed out by onCreateView.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout,
				null);

		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		// The ad request is built with one registered test device.
		mAdView.loadAd(new com.google.android.gms.ads.AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlmain);
		addFolderButton = (ImageButton) rootView
				.findViewById(R.id.btnAddFolder1);
		loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
		gridView = (GridView) rootView.findViewById(R.id.gridView1);

		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		// Listing starts before the grid has an adapter, and the adapter is attached when the task
		// ends.
		loadFolders();

		final FloatingActionButton fab = (FloatingActionButton) rootView
				.findViewById(R.id.fab);

		// The end listener sets the button GONE, so scrolling down makes it both slide out and
		// stop taking clicks.
		hideAnimation = AnimationUtils.loadAnimation(appContext,
				R.anim.hide_to_bottom);
		hideAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fab.setVisibility(View.GONE);
			}
		});

		showAnimation = AnimationUtils.loadAnimation(appContext,
				R.anim.show_from_bottom);
		fab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateDialog();
			}
		});

		// The handler is created on the UI thread during onCreate. After 500 ms it plays the
		// button's pop-up animation.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fab.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.fab_popup);

				fab.startAnimation(anim);

			}
		}, 500);
		fab.setVisibility(View.VISIBLE);
		fab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCreateDialog();
			}
		});

		// Compares the first visible position with the last one seen. Moving from 0 to 3 hides the
		// button, moving from 3 back to 1 shows it, and an equal value changes nothing.
		gridView.setOnScrollListener(new OnScrollListener() {

			// Starts at 0, the top of the grid.
			private int mLastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > mLastFirstVisibleItem) {
					fab.startAnimation(hideAnimation);
				} else if (firstVisibleItem < mLastFirstVisibleItem) {
					fab.setVisibility(View.VISIBLE);
					fab.startAnimation(showAnimation);
				}
				mLastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	/**
	 * Only the add-folder button is handled, and clicks from other views fall through the switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddFolder1:
			showCreateDialog();
			break;
		}
	}

	/**
	 * Shows an ad through AdManager, then opens the viewer with the tapped folder's absolute path
	 * in the "path" extra.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String folderPath = folders.get(position).path;
		AdManager.showAd(getActivity());
		Intent intent = new Intent(appContext, AlbumViewerActivity.class);
		intent.putExtra("path", folderPath);
		startActivity(intent);

	}

	/**
	 * Returning true consumes the long press, so no item click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int pos, long id) {
		// The menu index order must match the switch below: 0 is delete, 1 is unhide and 2 is
		// rename.
		CharSequence[] items = new CharSequence[] { "Delete",
				"Unhide and Restore", "Rename" };
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			builder = new AlertDialog.Builder(getActivity(),
					android.R.style.Theme_Material_Light_Dialog_Alert);
		else
			builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Choose action");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					showDeleteDialog(pos);
					break;
				case 1:
					showExportChoice(pos);
					break;
				case 2:
					showRenameDialog(pos);
					break;
				}
			}
		});
		builder.show();
		return true;
	}

	/**
	 * Refreshes the grid on return, since the shared list may have changed while the fragment was
	 * paused. Before the first load completes the adapter is still null.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();

		if (adView != null) {
			adView.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLayout.setVisibility(View.VISIBLE);
				}
			});

		}

	}

	/**
	 * Replaces the static list with a fresh listing in the background, then attaches a new adapter
	 * over it on the UI thread.
	 */
	class LoadFoldersTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// A new list object is assigned rather than the old one being refilled, and
			// onPostExecute builds a new adapter over it.
			folders = listFolders(videosPath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter = new AlbumFolderAdapter(appContext, folders, true);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(adapter);
			if (folders.size() > 0) {
				loadingText.setVisibility(View.GONE);
				addFolderButton.setVisibility(View.GONE);
			} else {
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText(getResources().getString(
						R.string.add_videos_string));
				addFolderButton.setVisibility(View.VISIBLE);
				addFolderButton.setOnClickListener(FolderFragment.this);
			}
			// Runs right after the branch above and, for an empty list, sets the text to
			// add_folder_string, so that is the prompt shown.
			updateEmptyState();
			super.onPostExecute(result);
		}

	}

	/**
	 * Moves a hidden folder's files back out, either to each file's recorded source folder or to
	 * the export folder. It then deletes the emptied folders and, once they are gone, drops the
	 * item from the list.
	 */
	class UnhideFolderTask extends AsyncTask<Void, Integer, File> {
		/**
		 * The item being unhidden, held by reference so that onPostExecute can remove that same
		 * object from the list.
		 */
		FolderItem folder;
		/**
		 * Number of entries directly inside the folder, read before any file is moved. It is the
		 * denominator of the count label.
		 */
		int fileCount;
		TextView countText;
		ProgressBar progressBar;
		TextView progressText;
		ProgressDialog progressDialog;
		/**
		 * Incremented once per file before the file is moved, so it counts attempts, including
		 * failed ones.
		 */
		int exportedCount = 0;
		/**
		 * The last percentage shown for the current file. It is reset to -1 at each copy so that
		 * 0% can still be shown.
		 */
		int lastProgress = -1;

		public UnhideFolderTask(FolderItem folder) {
			super();
			this.folder = folder;
		}

		/**
		 * Works depth-first: each subfolder's files are moved out first and then the subfolder is
		 * deleted, which succeeds only once it is empty.
		 */
		private void unhideDirectory(File dir) {

			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					unhideDirectory(file);
					file.delete();
				} else {
					unhideFile(file);
				}
			}
		}

		/**
		 * Works out the destination, then tries a rename, falls back to a byte copy, and then to
		 * Commons IO moveFile. Each successful path removes the file's settings entry and
		 * registers the new file with the gallery as video.
		 */
		private void unhideFile(File input) {
			String inputPath = input.getAbsolutePath();

			exportedCount++;
			String newAbsPath = null;

			if (restoreToOriginal) {
				// The destination is the recorded source folder plus the same file name, so folder
				// "/sdcard/DCIM" and "a.mp4" give "/sdcard/DCIM/a.mp4".
				newAbsPath = fileStore.getOriginalFolder(input.getName()) + "/"
						+ input.getName();
				scanMedia(newAbsPath);
			} else {
				// String.replace swaps videosPath for the export path and keeps the part below it,
				// so ".../Trip/a.mp4" lands in the export folder's Trip subfolder.
				newAbsPath = inputPath.replace(videosPath, AppConfig.exportPath);
			}

			// A file with no recorded folder ("null/" before its name) falls back to the external
			// storage root plus the bare file name.
			if (newAbsPath.startsWith("null/")) {
				newAbsPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/" + input.getName();
				scanMedia(newAbsPath);
			}

			// The count label is updated on the UI thread before the move, so it reads 1/N for the
			// first file.
			getActivity().runOnUiThread(new UpdateCountRunnable());
			File newFile = new File(newAbsPath);
			File parent = newFile.getParentFile();

			// Missing parent folders are created so that both the rename and the copy target can
			// be written.
			if (!parent.exists())
				parent.mkdirs();

			// renameTo can fail, for example across file systems, and the bytes are then copied
			// instead.
			if (!input.renameTo(newFile)) {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(input);
					out = new FileOutputStream(newFile);

					byte buf[] = new byte[1024];

					lastProgress = -1;
					long sumLen = 0;
					// available() is used as the file size for the percentage. For 2048 bytes, the
					// first 1024-byte read gives 50 and the second gives 100.
					int size = in.available();
					int off;
					while ((off = in.read(buf)) != -1) {
						sumLen += off;
						int progress = (int) ((sumLen * 100L) / size);
						// Progress is published once per block read, and onProgressUpdate drops
						// values that are not higher than the last one shown.
						publishProgress(progress);

						out.write(buf, 0, off);
					}
					out.flush();
					out.close();
					in.close();
					// The source is removed only after the copy is flushed and closed, and Commons
					// IO forceDelete is the second attempt.
					if (!input.delete()) {
						org.apache.commons.io.FileUtils.forceDelete(input);
					}
					fileStore.removeHiddenEntry(input.getName());
					AppConfig.addToGallery(appContext, newFile, "video/*");
				} catch (Exception e) {
					org.apache.commons.io.IOUtils.closeQuietly(in);
					org.apache.commons.io.IOUtils.closeQuietly(out);
					try {
						org.apache.commons.io.FileUtils.moveFile(input, newFile);
						fileStore.removeHiddenEntry(input.getName());
						AppConfig.addToGallery(appContext, newFile, "video/*");
					} catch (IOException e1) {
						getActivity().runOnUiThread(new ExportFailedToast());
					}
				}
			} else {
				fileStore.removeHiddenEntry(input.getName());
				AppConfig.addToGallery(appContext, newFile, "video/*");
			}
		}

		@Override
		protected File doInBackground(Void... params) {
			// Returns null only for an empty directory, which onPostExecute reports as an empty
			// folder. Otherwise it returns the original path, and whether that path still exists
			// decides if the item leaves the list.
			File file = new File(folder.path);
			if (file.isDirectory()) {
				// Counts direct entries only, so a nested subfolder counts as one while each of
				// its files still raises exportedCount.
				fileCount = file.list().length;
				if (fileCount > 0)
					getActivity().runOnUiThread(new ShowInitialCountRunnable());
				else
					return null;

				unhideDirectory(file);
				// Deleting the top folder succeeds only when every file and subfolder has been
				// moved out of it.
				file.delete();
			} else {
				// A plain-file item is moved on its own, and its settings entry is removed once
				// more after unhideFile.
				unhideFile(file);
				fileStore.removeHiddenEntry(file.getName());
			}

			return file;
		}

		class UpdateCountRunnable implements Runnable {

			@Override
			public void run() {
				countText.setText(exportedCount + "/" + fileCount);
			}

		}

		class ExportFailedToast implements Runnable {

			@Override
			public void run() {
				Toast.makeText(getActivity().getApplicationContext(),
						"Exception,File Export Failed..", Toast.LENGTH_LONG)
						.show();
			}
		}

		class ShowInitialCountRunnable implements Runnable {

			@Override
			public void run() {
				// Shows 1 of N before the first file is processed.
				countText.setText("1" + "/" + fileCount);
			}
		}

		/**
		 * Closes the progress dialog. For a non-empty folder it then refreshes the list and
		 * reports where the files went. Any exception thrown here is caught and ignored.
		 */
		@Override
		protected void onPostExecute(File result) {

			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null) {
					// Removed on the UI thread, and only once nothing is left hidden in it.
					if (!result.exists())
						folders.remove(folder);
					updateEmptyState();
					adapter.notifyDataSetChanged();

					if (restoreToOriginal)
						Toast.makeText(
								getActivity(),
								"Files are restored at location its taken",
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(
								getActivity(),
								"File are restored at sdcard/"
										+ getResources().getString(
												R.string.app_name),
								Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(),
							"Empty Folder! can not restore", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Sets up a translucent, non-cancelable dialog with the custom progress layout. The
			// count and progress views found here are the ones the runnables and onProgressUpdate
			// write to.
			progressDialog = new ProgressDialog(getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.progress_dialog, null);

			progressDialog.show();
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);

			progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
			TextView tvMsg = (TextView) view.findViewById(R.id.textView2);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvTitle.setText("Please wait..Unhiding video(s)");
			tvTitle.setTypeface(AppConfig.typeface);
			tvMsg.setTypeface(AppConfig.typeface);
			countText = (TextView) view.findViewById(R.id.tvCount);
			progressText = (TextView) view.findViewById(R.id.tvProgress);
			Animation an = AnimationUtils.loadAnimation(getActivity(),
					R.anim.textslidedown);
			tvMsg.startAnimation(an);

			super.onPreExecute();
		}

		/**
		 * Only rising percentages are shown, so repeated values from successive reads do not
		 * redraw the bar.
		 */
		protected void onProgressUpdate(Integer... values) {

			int progress = values[0];

			if ((progress - lastProgress) > 0) {
				progressBar.setProgress(progress);
				progressText.setText(progress + "%");
				lastProgress = progress;
			}
			super.onProgressUpdate(values);
		};

	}

	/**
	 * Deletes a folder item's files and subfolders in the background, removing each file's
	 * settings entry, then drops the item from the list on the UI thread.
	 */
	public class DeleteFolderTask extends AsyncTask<Void, Void, Void> {
		FolderItem folderItem;
		ProgressDialog progressDialog;

		public DeleteFolderTask(FolderItem folderItem) {
			super();
			this.folderItem = folderItem;
		}

		/**
		 * Uses the same depth-first order as unhideDirectory: children are removed before their
		 * folder, because deleting a directory needs it to be empty.
		 */
		private void deleteRecursive(File dir) {

			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					deleteRecursive(file);
					file.delete();
				} else {
					file.delete();
					// The entry is removed by bare file name whether or not the delete succeeded.
					fileStore.removeHiddenEntry(file.getName());
				}
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			File file = new File(folderItem.path);
			if (file.isDirectory()) {

				deleteRecursive(file);
				file.delete();
			} else {
				file.delete();
				fileStore.removeHiddenEntry(file.getName());
			}
			return null;
		}

		/**
		 * Uses the horizontal style, but no progress value is ever set. Being non-cancelable, the
		 * dialog stays until onPostExecute dismisses it.
		 */
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle("Deleting");
			progressDialog.setMessage("please wait..");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// The item leaves the list whether or not every file was deleted.
				// UnhideFolderTask, by contrast, first checks that the folder is gone.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The list the grid reads is changed on the UI thread only.
				folders.remove(folderItem);
				adapter.notifyDataSetChanged();
				updateEmptyState();
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}
}
