/*
 * Backs a three-column grid of video thumbnails, each with a checkbox for selection. Selection
 * state is stored on each ImageItem's selected flag. selectedCount and allSelected are running
 * tallies kept by clearSelection, toggleSelectAll and the checkbox listener. totalCount is
 * refreshed only when getCount runs. Checkbox clicks find their item through the position stored
 * in the checkbox tag by getView.
 */
package com.norvomex.hidephoto.custovideogallery;

import android.annotation.SuppressLint;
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
import com.norvomex.hidephoto.R;
import com.norvomex.hidephoto.AppConfig;
import com.norvomex.hidephoto.custompicturesgallery.ImageItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VideoGridAdapter extends BaseAdapter {

	private class GridHolder {
		ImageView thumb, playButton;
		CheckBox checkBox;
	}

	int screenWidth, screenHeight;
	List<ImageItem> items;
	FrameLayout.LayoutParams itemParams;
	LayoutInflater inflater;
	Context context;

	int checkVisibility = View.GONE;
	int selectedCount;
	int totalCount;
	boolean allSelected;

	public VideoGridAdapter(Context context, List<ImageItem> items) {
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		screenWidth = AppConfig.screenWidth;
		screenHeight = AppConfig.screenHeight;

		screenWidth = screenWidth < 1 ? 720 : screenWidth;
		screenHeight = screenHeight < 1 ? 1280 : screenHeight;

		// Three cells per row: with width 1080 each cell is 1080/3-5 = 355 px square, plus 2 px
		// margins on each side.
		itemParams = new FrameLayout.LayoutParams(screenWidth / 3 - 5,
				screenWidth / 3 - 5);
		itemParams.setMargins(2, 2, 2, 2);
		itemParams.gravity = Gravity.CENTER;
	}

	public void clearSelection() {
		for (ImageItem item : items)
			item.selected = false;

		allSelected = false;
		selectedCount = 0;
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the new visibility only appears on cells bound after
	 * this call.
	 */
	public void setCheckVisibility(int visibility) {
		checkVisibility = visibility;
	}

	public void toggleSelectAll() {
		allSelected = !allSelected;

		for (ImageItem item : items) {
			item.selected = allSelected;
		}

		// Relies on totalCount as cached by the last getCount call; before the first getCount it
		// is 0.
		selectedCount = allSelected ? totalCount : 0;
		notifyDataSetChanged();
	}

	public ArrayList<ImageItem> getSelectedItems() {

		ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
		for (ImageItem item : items) {
			// Returns matching items in list order, and an empty list when none are selected.
			if (item.isSelected()) {
				selected.add(item);
			}
		}

		return selected;
	}

	@Override
	public int getCount() {
		// Caches the size here because the click listener and toggleSelectAll compare against
		// totalCount.
		totalCount = items.size();
		return totalCount;
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View v, ViewGroup parent) {

		GridHolder holder;

		if (v == null) {
			holder = new GridHolder();
			v = inflater.inflate(R.layout.raw_item_images, null);

			holder.playButton = (ImageView) v.findViewById(R.id.ivPlaybtn);
			holder.playButton.setVisibility(View.VISIBLE);
			holder.thumb = (ImageView) v.findViewById(R.id.ivAlbumThumb);
			holder.thumb.setLayoutParams(itemParams);
			holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
			holder.checkBox.setLayoutParams(itemParams);
			// Each inflated view gets one listener; because views are recycled, the listener reads
			// the position from the tag and not from a captured index.
			holder.checkBox.setOnClickListener(new CheckClickListener());

			v.setTag(holder);
		} else {
			holder = (GridHolder) v.getTag();
		}

		ImageItem item = (ImageItem) getItem(index);

		Glide.with(context).load(item.path).crossFade().fitCenter()
				.placeholder(R.drawable.error_video).into(holder.thumb);

		holder.checkBox.setVisibility(checkVisibility);
		// Re-tagged on every bind so that a recycled checkbox reports its current position.
		holder.checkBox.setTag(index);
		// setChecked does not fire the OnClickListener, so binding never changes selectedCount.
		holder.checkBox.setChecked(item.selected);
		return v;
	}

	class CheckClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			boolean shouldSelect = !items.get(position).selected;

			items.get(position).setSelected(shouldSelect);

			if (shouldSelect)
				selectedCount++;
			else
				selectedCount--;

			// With 5 items, 4 selected and the fifth clicked, selectedCount becomes 5, which
			// equals totalCount, so allSelected is true; the checkbox already shows its own state,
			// so no refresh is needed.
			allSelected = selectedCount == totalCount;
		}
	}
}
