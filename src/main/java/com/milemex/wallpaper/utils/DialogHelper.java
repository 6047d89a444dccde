/*
 * Keeps one shared progress dialog at a time. Showing a new one first dismisses and drops the
 * previous one, and hiding clears the reference, so a second hide does nothing. The dialog cannot
 * be dismissed by touch or by back, so callers must call hideProgressDialog.
 */
package com.milemex.wallpaper.utils;

import android.content.Context;

import com.milemex.wallpaper.view.CustomProgressDialog;

public class DialogHelper {

	private static CustomProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String msg) {
		hideProgressDialog();
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
