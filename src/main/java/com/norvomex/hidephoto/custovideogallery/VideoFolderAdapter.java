/*
 * Shows one cell per video folder, with its name, its video count and a thumbnail of its newest
 * video. The constructor sizes the thumbnail and label once from the screen width. For each cell,
 * getView calls countVideos, which queries the media store by bucket display name. countVideos
 * returns the count and also writes the shared field videoPath, so getView must read videoPath
 * right after that call and before the next cell is bound.
 */
package com.norvomex.hidephoto.custovideogallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.AppConfig;
import com.norvomex.hidephoto.custompicturesgallery.DensityUtils;
import com.norvomex.hidephoto.custompicturesgallery.ImageItem;

import java.util.List;

@SuppressLint("NewApi")
public class VideoFolderAdapter extends BaseAdapter {

	private class FolderHolder {
		ImageView thumb;
		TextView nameLabel;
		ImageView playButton;
	}

	Context context;
	String videoPath;
	LayoutInflater layoutInflater;
	int defaultVisibility = View.GONE;
	int screenHeight, screenWidth;
	List<ImageItem> folders;
	FrameLayout.LayoutParams thumbParams;
	FrameLayout.LayoutParams labelParams;
	
	public VideoFolderAdapter(Context context, List<ImageItem> folders) {

		this.folders = folders;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		
		screenWidth = AppConfig.screenWidth;
		screenHeight = AppConfig.screenHeight;
		// A width or height below 1 means the values were never set, so 720×1280 is used; with
		// width 1080 the thumbnail is 1080/2-25 = 515 px square, and with the fallback it is 335
		// px.
		screenWidth = screenWidth < 1 ? 720 : screenWidth;
		screenHeight = screenHeight < 1 ? 1280 : screenHeight;
		
		thumbParams = new FrameLayout.LayoutParams(screenWidth / 2 - 25,
				screenWidth / 2 - 25);
		thumbParams.gravity = Gravity.CENTER;

		labelParams = new FrameLayout.LayoutParams(screenWidth / 2 - 25, DensityUtils.dpToPx(context, 40));
		labelParams.gravity = Gravity.CENTER;
	}

	// Counts the videos in the given bucket and remembers the newest one's path
	private int countVideos(String folderName) {
		Cursor videoCursor = null;
		// Reset first so an empty or failing folder cannot keep the previous folder's path.
		videoPath = null;
		try {
			videoCursor = context.getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
							MediaStore.Video.Media.BUCKET_DISPLAY_NAME
									+ " = ?", new String[] { folderName },
							MediaStore.Video.Media.DATE_TAKEN + " DESC");

			if (videoCursor.getCount() > 0) {
				videoCursor.moveToFirst();
				// Because rows are sorted by DATE_TAKEN descending, the first row is the most
				// recently taken video.
				videoPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
				int count = videoCursor.getCount();
				videoCursor.close();
				return count;
			}
			videoCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Zero both for an empty folder and for any exception, and videoPath stays null.
		return 0;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int index) {
		return folders.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		FolderHolder holder;
		// A new view and holder are built only when there is no view to recycle; recycled views
		// reuse the holder stored in their tag.
		if (v == null) {
			v = layoutInflater.inflate(R.layout.raw_item_folders, null);

			holder = new FolderHolder();
			holder.thumb = (ImageView) v.findViewById(R.id.ivAlbumThumb);
			holder.thumb.setLayoutParams(thumbParams);
			holder.nameLabel = (TextView) v.findViewById(R.id.tvAlbumName);
			holder.playButton = (ImageView) v.findViewById(R.id.ivPlaybtn);
			holder.playButton.setVisibility(View.VISIBLE);
			// Set typeface
			holder.nameLabel.setTypeface(AppConfig.typeface);
			holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.nameLabel.setLayoutParams(labelParams);
			
			v.setTag(holder);
		} else {
			holder = (FolderHolder) v.getTag();
		}


		String folderName = folders.get(position).fileName;

		// Only the label is shortened: "Holiday Clips 2" (15 chars) becomes "Holiday Clip.."
		// followed by the count.
		if (folderName.length() > 12)
			folderName = folderName.substring(0, 12) + "..";

		// Uses the full, untruncated name, because the query matches the bucket name exactly.
		int videoCount = countVideos(folders.get(position).fileName);
		
		holder.nameLabel.setText(folderName + " (" + videoCount + ")");
		
		holder.playButton.setVisibility(videoCount < 1 ? View.GONE : View.VISIBLE);

		// When videoPath is null (empty folder or failed query), the placeholder drawable remains.
		Glide.with(context).load(videoPath).crossFade().fitCenter()
				.placeholder(R.drawable.error_video).into(holder.thumb);

		return v;
	}
}
