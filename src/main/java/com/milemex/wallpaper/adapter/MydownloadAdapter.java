/*
 * Grid adapter for the user's downloaded wallpapers: each item is a local file path, shown through
 * Universal Image Loader.
 */
package com.milemex.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.milemex.wallpaper.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的下载：每格一张本地壁纸
 */
public class MydownloadAdapter extends ArrayAdapter<String> {

	public MydownloadAdapter(List<String> list, Context context) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_image, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_item_image);
		ImageLoader.getInstance().displayImage("file://" + getItem(position), imageView);
		return convertView;
	}
}
