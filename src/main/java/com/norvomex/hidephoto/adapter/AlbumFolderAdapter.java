/*
 * Builds one grid cell per folder, showing the folder name, its entry count and a cover image
 * loaded with Glide from the folder's first listed file. getView calls countItems, which returns
 * the count and also writes the shared coverPath field, and then reads coverPath straight away, so
 * these two steps must stay together and in that order. Cell sizes are computed once in the
 * constructor from the screen width and reused by every row.
 */
package com.norvomex.hidephoto.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvomex.hidephoto.AppConfig;
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.custompicturesgallery.DensityUtils;

import java.io.File;
import java.util.List;

public class AlbumFolderAdapter extends BaseAdapter {
	Context context;
	/**
	 * Seeded from AppConfig when the adapter is built; the constructor replaces values below 1
	 * with 720 by 1280.
	 */
	int screenWidth = AppConfig.screenWidth, screenHeight =AppConfig.screenHeight;
	FrameLayout.LayoutParams thumbParams, titleParams;
	List<FolderItem> folders;
	LayoutInflater inflater;
	/**
	 * Scratch value written by countItems and read at once in getView, so it only holds meaning
	 * for the row being bound.
	 */
	String coverPath;
	boolean showPlayButton;
	
	public AlbumFolderAdapter(Context context,List<FolderItem> folders,boolean showPlayButton) {
		this.context = context;
		this.showPlayButton = showPlayButton;
		this.folders = folders;
		// get screen dimensions
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screenWidth = screenWidth < 1 ? 720 : screenWidth;
		screenHeight = screenHeight < 1 ? 1280 : screenHeight;
		// Square thumbnail whose side is half the screen width less 15 dp, so two cells fit
		// across; a 720-pixel width gives 360 pixels minus the converted margin.
		thumbParams = new FrameLayout.LayoutParams(screenWidth/2-DensityUtils.dpToPx(context, 15), screenWidth/2-DensityUtils.dpToPx(context, 15));
		thumbParams.gravity = Gravity.CENTER;

		// The title strip has the same width as the thumbnail and is 40 dp high.
		titleParams = new FrameLayout.LayoutParams(screenWidth/2-DensityUtils.dpToPx(context, 15), DensityUtils.dpToPx(context, 40));
		titleParams.gravity = Gravity.CENTER;
	}
	
	/**
	 * Kept in the row's tag so a recycled row reuses its looked-up views instead of searching
	 * again.
	 */
	private class FolderHolder {
		ImageView thumbView;
		ImageView playView;
		TextView titleView;
	}
	
	@Override
	public int getCount() {
		return folders.size();
	}
	
	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// also stores the folder's first file as cover path
	private int countItems(String path) {
		int count = 0;
		// An empty folder makes index 0 throw, and a missing path makes listFiles return null;
		// both land in the catch, leaving the count at 0 and coverPath empty.
		try{
			 File outDir = new File(path);
			 coverPath = outDir.listFiles()[0].getAbsolutePath();
			 // list() names every entry, so subdirectories are counted too.
			 count = outDir.list().length;
		}catch(Exception e) {
			coverPath = "";
		}
		return count;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderHolder holder;
		if(convertView == null) {
			holder = new FolderHolder();
			// With a null parent the XML root loses its layout params, which is why the sizes are
			// set in code below.
			convertView = inflater.inflate(R.layout.raw_item_folders, null);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.ivAlbumThumb);
			holder.playView = (ImageView) convertView.findViewById(R.id.ivPlaybtn);
			holder.thumbView.setLayoutParams(thumbParams);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvAlbumName);
			
			holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.titleView.setLayoutParams(titleParams);
			convertView.setTag(holder);
		} else {
			holder = (FolderHolder) convertView.getTag();
		}
		
		FolderItem item = folders.get(position);
		
		String itemName = item.name; 
		
		// Names over 12 characters keep their first 12 and gain "..". A 20-character name shows as
		// 14 characters.
		if(itemName.length() > 12) {
			itemName = itemName.substring(0,12)+"..";
		}
		coverPath="";
		// countItems must run before coverPath is read below, because it is what sets coverPath
		// for this folder.
		int itemCount = countItems(item.path);
		holder.titleView.setText(itemName + " ("+itemCount+")");
		if(itemCount>0) {
			// The play icon is only ever shown here, and only for the video variant.
			if(showPlayButton) {
				holder.playView.setVisibility(View.VISIBLE);
			}
			// The signature adds the cover path to Glide's cache key for this request.
			Glide.with(context).load(coverPath)
				.placeholder(showPlayButton?R.drawable.error_video:R.drawable.image_album).signature(new com.bumptech.glide.signature.StringSignature(coverPath))
				.fitCenter().into(holder.thumbView);
		} else {
			// An empty folder hides the play icon and shows the placeholder as the view's
			// background instead of as its image.
			if(showPlayButton) {
				holder.playView.setVisibility(View.GONE);
			}	
			holder.thumbView.setImageResource(0);
			holder.thumbView.setBackgroundResource(showPlayButton?R.drawable.error_video:R.drawable.image_album);
			// A fresh into() on the same view makes Glide drop the request it held for the row
			// this view showed before.
			Glide.with(context).load("").into(holder.thumbView);
		}
		
		return convertView;
	}

}
