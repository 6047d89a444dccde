/*
 * Full-screen pager over a list of images passed in the intent. When an "isDown" extra is present,
 * "listImage" holds plain path strings, which are wrapped into ImageContent items marked as not
 * collected; otherwise it already holds ImageContent items. The pager then opens at the "position"
 * extra, which arrives as a string and is parsed here.
 */
package com.milemex.wallpaper.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.milemex.wallpaper.R;
import com.milemex.wallpaper.bean.ImageContent;
import com.milemex.wallpaper.test.ImageContentAdapterbyXutils;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸大图浏览
 */
public class ImageContentActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagecontent);
		List<ImageContent> list;
		if (getIntent().getStringExtra("isDown") != null) {
			list = new ArrayList<ImageContent>();
			for (String path : (List<String>) getIntent().getSerializableExtra("listImage")) {
				ImageContent imageContent = new ImageContent();
				imageContent.setSourceUrl(path);
				imageContent.setIfCollect("0");
				list.add(imageContent);
			}
		} else {
			list = (List<ImageContent>) getIntent().getSerializableExtra("listImage");
		}
		ViewPager pager = (ViewPager) findViewById(R.id.vp_imagecontent);
		pager.setAdapter(new ImageContentAdapterbyXutils(this, list));
		// position must be a decimal string; a null or non-numeric value makes parseInt throw
		// NumberFormatException during onCreate.
		pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("position")));
	}
}
