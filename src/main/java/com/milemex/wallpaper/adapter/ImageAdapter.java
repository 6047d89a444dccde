/*
 * Grid adapter that turns each ImageContent into a cell showing its thumbnail through Universal
 * Image Loader. The loader must already be initialised, which BaseApplication.onCreate does.
 */
package com.milemex.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.milemex.wallpaper.R;
import com.milemex.wallpaper.bean.ImageContent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 壁纸网格：每格一张缩略图
 */
public class ImageAdapter extends ArrayAdapter<ImageContent> {

	public ImageAdapter(List<ImageContent> list, Context context) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused. Inflating with the parent but attachToRoot false gives the
		// cell the grid's layout params without adding it twice.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_image, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_item_image);
		ImageLoader.getInstance().displayImage(getItem(position).getThumbUrl(), imageView);
		return convertView;
	}
}
