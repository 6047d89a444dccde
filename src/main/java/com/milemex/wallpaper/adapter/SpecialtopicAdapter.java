/*
 * List adapter for topics: each row shows the topic's image, name and brief.
 */
package com.milemex.wallpaper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milemex.wallpaper.R;
import com.milemex.wallpaper.bean.Topic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 专题列表：图片、名称、简介
 */
public class SpecialtopicAdapter extends ArrayAdapter<Topic> {

	public SpecialtopicAdapter(List<Topic> list, Context context) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A null root means the row's own root layout params are ignored, and the list assigns
			// default ones.
			convertView = View.inflate(getContext(), R.layout.item_topic, null);
		}
		// All three views are set again on each call because a recycled row still holds the
		// previous topic's content.
		Topic topic = getItem(position);
		ImageLoader.getInstance().displayImage(topic.getTopicUrl(),
				(ImageView) convertView.findViewById(R.id.iv_topic_image));
		((TextView) convertView.findViewById(R.id.tv_topic_name)).setText(topic.getName());
		((TextView) convertView.findViewById(R.id.tv_topic_brief)).setText(topic.getBrief());
		return convertView;
	}
}
