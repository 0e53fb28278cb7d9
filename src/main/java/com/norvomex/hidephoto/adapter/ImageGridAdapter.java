/*
 * Shows image or video thumbnails in a three-column grid with optional checkboxes. Selection lives
 * in each ImageItem's selected flag, mirrored by selectedCount and allSelected. setCheckMode,
 * toggleAll and checkbox clicks report the new count to selectionListener. clearSelection resets
 * the same state but hides the boxes and reports nothing. getSelectedItems and getSelectedPaths
 * rescan the items and return early when the count is below 1.
 */
package com.norvomex.hidephoto.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvomex.hidephoto.AppConfig;
import com.norvomex.hidephoto.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter{
	Context context;
	/**
	 * totalCount is refreshed on each getCount call and compared with selectedCount to decide
	 * whether everything is selected.
	 */
	int screenWidth = AppConfig.screenWidth, screenHeight =AppConfig.screenHeight, totalCount;
	FrameLayout.LayoutParams itemParams;
	List<ImageItem> items;
	LayoutInflater inflater;
	boolean showPlayButton, allSelected;
	SelectionListener selectionListener;
	
	/**
	 * Holds a View visibility constant, such as GONE by default, applied to every checkbox on each
	 * bind.
	 */
	int checkVisibility = View.GONE, selectedCount;
	
	public interface SelectionListener {
		public void onSelectionChanged(int count);
	}
	
	public ImageGridAdapter(Context context, List<ImageItem> items, boolean showPlayButton) {
		this.context = context;
		this.items = items;
		this.totalCount = this.items.size();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screenWidth = screenWidth < 1 ? 720 : screenWidth;
		screenHeight = screenHeight < 1 ? 1280 : screenHeight;
		// Three columns of squares, each a third of the screen width less 5 pixels; 720 gives 235.
		itemParams = new FrameLayout.LayoutParams(screenWidth/3-5, screenWidth/3-5);
		itemParams.gravity = Gravity.CENTER;
		this.showPlayButton = showPlayButton;
	}
	
	public  ArrayList<ImageItem> getSelectedItems(){
		ArrayList<ImageItem> selections = new ArrayList<ImageItem>();
		if(selectedCount<1) return selections;
		for(ImageItem item: items) {
			if(item.selected) {
				selections.add(item);
			}
		}
		return selections;
	}
	
	
	/**
	 * Clears the selection with the count. The listener must be set first, since it is called
	 * without a null check.
	 */
	public void setCheckMode(int mode) {
		checkVisibility = mode;
		for(ImageItem item : items) {
			item.selected = false;
		}
		allSelected = false;
		selectedCount = 0;
		selectionListener.onSelectionChanged(selectedCount);
		notifyDataSetChanged();
	}
	
	public void setSelectionListener(SelectionListener listener){
		selectionListener = listener;
	}
	
	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		if(selectedCount < 1) return paths;
		for(ImageItem item: items) {
			if(item.selected) {
				paths.add(item.path);
			}
		}
		return paths;
	}
	
	public void toggleAll() {
		// The count is set outright rather than counted, so ten items toggled on report 10 and
		// toggled off report 0.
		allSelected = !allSelected;
		for(ImageItem item : items) {
			item.selected = allSelected;
		}
		selectedCount = allSelected?totalCount:0;
		// Like setCheckMode, this calls the listener without a null check, so setSelectionListener
		// must come first.
		selectionListener.onSelectionChanged(selectedCount);
		notifyDataSetChanged();
	}
	
	public void clearSelection(){
		for(ImageItem item : items) {
			item.selected = false;
		}
		allSelected = false;
		// Unlike setCheckMode, this hides the checkboxes and does not notify the listener.
		checkVisibility = View.GONE;
		selectedCount = 0;
		notifyDataSetChanged();   
	}
	
	
	private class ImageHolder {
		ImageView thumbView;
		ImageView playView;
		CheckBox checkBox;
	}

	@Override
	public int getCount() {
		totalCount = items.size();
		return totalCount;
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
		ImageHolder holder;
		if(convertView == null) {
			holder = new ImageHolder();
			convertView = inflater.inflate(R.layout.raw_item_images, null);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.ivAlbumThumb);
			holder.playView = (ImageView) convertView.findViewById(R.id.ivPlaybtn);
			holder.thumbView.setLayoutParams(itemParams);
			holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			// The checkbox spans the same square as the thumbnail.
			holder.checkBox.setLayoutParams(itemParams);
			// One listener per inflated view; it reads the position from the tag at click time, so
			// a recycled view toggles the row it currently shows.
			holder.checkBox.setOnClickListener(new CheckClickListener());
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		
		ImageItem item = (ImageItem) getItem(position);
		// The play icon is only made visible, never hidden, here.
		if(showPlayButton) {
			holder.playView.setVisibility(View.VISIBLE);
		}
		
		Glide.with(context).load(item.path)
		.placeholder(showPlayButton?R.drawable.error_video:R.drawable.image_album)
		.fitCenter().into(holder.thumbView);
		
		holder.checkBox.setVisibility(checkVisibility);
		// Refreshed on every bind so the click listener finds the current row.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(item.selected);
		
		
		return convertView;
	}
	
	class CheckClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			// The CheckBox has already flipped its own checked state, so the item is flipped to
			// match and no redraw is requested.
			boolean selected = !items.get(pos).selected;
			items.get(pos).setSelected(selected);
			if(selected) {
				selectedCount++;
			} else {
				selectedCount--;
			}
			// With 5 items, checking each one by hand brings the count to 5, equal to totalCount,
			// so allSelected becomes true and the next toggleAll clears everything.
			allSelected = selectedCount==totalCount;
			
			selectionListener.onSelectionChanged(selectedCount);
	
		}
		
	}

}
