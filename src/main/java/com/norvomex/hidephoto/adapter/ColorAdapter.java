/*
 * Shows a grid of colour swatches, one per entry in the colors array, and marks with an inner icon
 * each cell whose colour equals selectedColor. Because the match is by value, two equal entries
 * are both marked. getItem returns the position, not the colour.
 */
package com.norvomex.hidephoto.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvomex.hidephoto.R;

@SuppressLint("NewApi") 
public class ColorAdapter extends BaseAdapter{
	private Activity activity;
	private int[] colors;
	int selectedColor;
	public ColorAdapter(Activity activity, int[] colors, int selectedColor) {
		this.activity = activity;
		this.colors = colors;
		this.selectedColor = selectedColor;
	}
 
	@Override
	public int getCount() {
		return colors.length;
	}
 
	@Override
	public Object getItem(int position) {
		return position;
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View child, ViewGroup parent) {
		 
		if (child == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			child = inflater.inflate(R.layout.raw_item_color, null);
		}
 
		ImageView imageView = (ImageView) child.findViewById(R.id.iv1);
		if(colors[position] == selectedColor) {
			child.findViewById(R.id.ivInside).setVisibility(View.VISIBLE);
		} else {
			child.findViewById(R.id.ivInside).setVisibility(View.GONE);
		}
		// mutate() gives this view its own drawable state; without it, drawables from the same
		// resource share state, and setColor could tint every swatch with the last colour.
		GradientDrawable gradientDrawable = (GradientDrawable) imageView.getBackground().mutate();
		gradientDrawable.setColor(colors[position]);
		
		// setBackground only exists from API 16, so older devices use the older call.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			imageView.setBackground(gradientDrawable);
		}else{
			imageView.setBackgroundDrawable(gradientDrawable);
		}
		
		return child;
	}
}
