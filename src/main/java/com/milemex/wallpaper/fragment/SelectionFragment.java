/*
 * Selection page: a HotFragment subclass that passes a fixed string to its parent constructor.
 */
package com.milemex.wallpaper.fragment;

import android.annotation.SuppressLint;

/**
 * 精选
 */
@SuppressLint("ValidFragment")
public class SelectionFragment extends HotFragment {

	public SelectionFragment() {
		super("0xFF002001");
	}
}
