/*
 * Builds a small untitled dialog entirely in code: a white rounded panel with an indeterminate
 * spinner and a message text to its right. createDialog only calls the constructor, and setMessage
 * returns the dialog so the text can be set in the same chain that shows it.
 */
package com.milemex.wallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {

	private TextView tvMsg;

	public CustomProgressDialog(Context context) {
		super(context);
		// The feature must be requested before setContentView, which runs at the end of this
		// constructor; Android rejects the request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp of padding in pixels, also reused as the gap between spinner and text; at density
		// 2 it is 32 px.
		int pad = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);

		ProgressBar pb = new ProgressBar(context);
		pb.setIndeterminate(true);
		// The spinner is fixed at 36 dp square instead of its default size.
		layout.addView(pb, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));

		tvMsg = new TextView(context);
		tvMsg.setTextColor(Color.parseColor("#333333"));
		tvMsg.setTextSize(15);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = pad;
		layout.addView(tvMsg, lp);

		setContentView(layout);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public CustomProgressDialog setMessage(String msg) {
		tvMsg.setText(msg);
		return this;
	}
}
