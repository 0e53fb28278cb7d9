/*
 * Feeds a RecyclerView menu whose position 0 is a header and whose later positions each show a
 * title with its icon. There is one more item than there are titles. Every row, the header
 * included, forwards clicks with its adapter position to itemClickListener, which has no null
 * check and must be set before clicks arrive. Row views are inflated from one layout and the
 * header from another, chosen by view type 0 or 1.
 */
package com.norvomex.hidephoto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.hidephoto.R;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
	private String[] titles;
	private int[] icons;
	public ItemClickListener itemClickListener;
	
	public interface ItemClickListener {
		public void onItemClick(int position);
	}
		

	
	private boolean isHeader(int position) {
		return position == 0;
	}

	
	class MenuClickListener implements View.OnClickListener {
		private final int position;
		MenuClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			itemClickListener.onItemClick(this.position);
		}

	}

	public MenuAdapter(String[] titles,int[] icons) {
		this.titles = titles;
		this.icons = icons;
	}
	
	@Override
	public int getItemCount() {
		return this.titles.length + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and type 1 a titled row; createHolder and MenuHolder rely on these
		// two values.
		return isHeader(position) ? 0 : 1; 
	}
	

	@Override
	public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(MenuHolder holder, int position) {
		bindHolder(holder, position);
	}
	
	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public static class MenuHolder extends RecyclerView.ViewHolder {
		int viewType;
		TextView titleView;
		ImageView iconView;
		public MenuHolder(View itemView, int viewType) {
			super(itemView);
			
			// A header holder keeps viewType at 0 and leaves both views null, so bindHolder must
			// skip them.
			if(viewType==1){
				titleView =(TextView)itemView.findViewById(R.id.rowText);
				iconView =(ImageView)itemView.findViewById(R.id.rowIcon);
				this.viewType = 1;
			}
		}
	}
	
	
	
	public  void bindHolder(MenuHolder holder, int position) {
		
		if(holder.viewType==1) {
			// Positions are one ahead of the arrays because of the header: position 3 shows
			// titles[2] and icons[2], so icons needs at least as many entries as titles.
			holder.titleView.setText(titles[position-1]);
			holder.iconView.setImageResource(icons[position-1]);
		}
		// The position is fixed when the row is bound, and the header reports 0.
		holder.itemView.setOnClickListener(new MenuClickListener(position));
	}
	
	public  MenuHolder createHolder(ViewGroup parent, int viewType) {
		if (viewType == 1) {
            return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_list_item, parent, false),viewType);
        } else if (viewType == 0) {
            return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false),viewType);
        }
		// getItemViewType only yields 0 or 1, so this line is reached only for any other type.
		return null;
	}

}
