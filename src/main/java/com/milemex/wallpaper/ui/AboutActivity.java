/*
 * Shows a fixed about screen whose version line is the app name, " V" and the version string from
 * the application object. The back icon finishes the activity and plays the slide-right animation
 * pair instead of the default transition.
 */
package com.milemex.wallpaper.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milemex.wallpaper.R;
import com.milemex.wallpaper.application.BaseApplication;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_title)).setText("关于");
		((TextView) findViewById(R.id.tv_about_version)).setText(
				getString(R.string.app_name) + " V" + BaseApplication.getApplication().getCurrentVersion());
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
	}
}
