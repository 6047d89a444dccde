/*
 * Base for screens that keeps AppManager's activity stack in step with the lifecycle: each
 * activity is pushed in onCreate and removed in onDestroy, so subclasses must call through to
 * super in both.
 */
package com.milemex.wallpaper.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.milemex.wallpaper.utils.AppManager;

/**
 * 所有界面的基类：进出 AppManager 的界面栈
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
