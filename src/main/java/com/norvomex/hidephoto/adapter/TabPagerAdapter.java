/*
 * Supplies the tab pages: index 0 is a FolderListFragment, index 1 a FolderFragment, and any
 * higher index an AppsFragment. The page count and titles come from the constructor, and titles
 * needs at least count entries for getPageTitle.
 */
package com.norvomex.hidephoto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvomex.hidephoto.lockscreen.AppsFragment;
import com.norvomex.hidephoto.lockscreen.FolderFragment;
import com.norvomex.hidephoto.lockscreen.FolderListFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
	int count;
	int[] colors;
	CharSequence[] titles;
	public TabPagerAdapter(FragmentManager fm,CharSequence[] titles,int count,  int[] colors) {
		super(fm);
		this.colors = colors;
		this.titles = titles;
		this.count = count;
	}

	@Override
	public Fragment getItem(int index) {
		// FragmentPagerAdapter calls this only when the manager holds no fragment for that
		// position, so a new instance is created each time.
		return index==0?new FolderListFragment() : (index==1?new FolderFragment() : new AppsFragment());
		
	}

	@Override
	public int getCount() {
		return this.count;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles[position];
	}

}
