/*
 * Serves a fixed list of fragments as pager pages. Position i is list index i, and the page count
 * is the list size.
 */
package com.milemex.wallpaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class VolleyPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, not copied, so edits the caller makes to the list change what the pager
	 * sees.
	 */
	private List<Fragment> fragments;

	public VolleyPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/** 页面离开屏幕时保留其视图，每页的列表只加载一次 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
