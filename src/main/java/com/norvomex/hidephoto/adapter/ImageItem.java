/*
 * Holds one media file path and the selection flag ImageGridAdapter reads and flips.
 */
package com.norvomex.hidephoto.adapter;

public class ImageItem {
	public boolean selected;
	public String path;
	
	public ImageItem(String path) {
		super();
		
		this.path = path;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
}
