/*
 * Shows the given message as a short-duration toast in the given context.
 */
package com.milemex.wallpaper.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
