/*
 * Pairs a folder path with the name AlbumFolderAdapter shows for it.
 */
package com.norvomex.hidephoto.adapter;

public class FolderItem {
	public String path;
	public String name;
	public FolderItem(String path, String name) {
		super();
		
		this.path = path;
		this.name = name;
	}
	

}
