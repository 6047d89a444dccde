/*
 * Tracks live activities in one static stack shared by every caller, so the singleton instance
 * holds no state of its own. BaseActivity pushes and removes entries as screens are created and
 * destroyed, and AppExit finishes whatever remains and then empties the stack.
 */
package com.milemex.wallpaper.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	// 界面创建时入栈
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	// 界面销毁时出栈
	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
	}

	// 退出应用：结束栈中所有界面
	public void AppExit(Context context) {
		// Iterating over a copy lets the stack change while activities are being finished without
		// disturbing the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Activities that are already finishing are skipped, so finish() is not requested
			// twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
