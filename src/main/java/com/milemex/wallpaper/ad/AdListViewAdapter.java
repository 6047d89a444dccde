/*
 * Binds each Ad in the list it is given to an item_ad row and lets the user start a download from
 * that row. The constructor starts DownLoadService and sets up the image loader before any row is
 * drawn. getView reuses rows through a ViewHolder kept in the view tag. initAd fills in the text,
 * loads the icon from its URL and hooks the download button to DownLoadService.downNewFile.
 */
package com.milemex.wallpaper.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdListViewAdapter extends BaseAdapter {
	private ViewHolder viewHolder;
	/**
	 * This is the caller's own list, not a copy, so the adapter sees whatever the activity adds or
	 * clears.
	 */
	private List<Ad> contents;
	private Activity context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public AdListViewAdapter(Activity con, List<Ad> list) {
		this.context = con;
		this.contents = list;
		// The download service is started when the adapter is built, ahead of any download click.
		Intent intent = new Intent(context, DownLoadService.class);
		context.startService(intent);
		BaseApplication.initImageLoader(context);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when the list is cleared or refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Ad ad = contents.get(position);
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are cached in the tag. Recycled rows read the holder back instead.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_ad, null);
			viewHolder = new ViewHolder();
			viewHolder.adSize = (TextView) convertView.findViewById(R.id.ad_size);
			viewHolder.adVersion = (TextView) convertView.findViewById(R.id.ad_version);
			viewHolder.adName = (TextView) convertView.findViewById(R.id.ad_name);
			viewHolder.adContent = (TextView) convertView.findViewById(R.id.ad_content);
			viewHolder.adIcon = (RoundImageView) convertView.findViewById(R.id.ad_icon);
			viewHolder.download = (TextView) convertView.findViewById(R.id.down_load);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initAd(ad, viewHolder);
		return convertView;
	}

	class ViewHolder {
		TextView adName, adSize, adVersion, adContent, download;
		RoundImageView adIcon;

	}

	private void initAd(final Ad ad, final ViewHolder holder) {
		holder.adName.setText(ad.getAdName());
		// Size and version are formatted for display, e.g. size 12 and version "2.1" show as
		// "12MB" and "V 2.1".
		holder.adSize.setText(ad.getAdSize() + "MB");
		holder.adVersion.setText("V " + ad.getAdVersion());
		holder.adContent.setText(ad.getAdContent());
		imageLoader.displayImage(ad.getAdIcon(), holder.adIcon);
		// A new listener is set on every bind, replacing the one left by the row's previous Ad, so
		// a recycled row downloads its current item.
		holder.download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownLoadService.downNewFile(ad.getAdUrl(), ad.getAdId(), ad.getAdName(), holder.download);
				holder.download.setText("下载中");
			}
		});
	}
}
