/*
 * Wraps a Dialog in a builder: builder() must run first, because it creates every view and the
 * dialog that the setters and show use. The title, message and both buttons start hidden, and each
 * setter fills in one part and makes it visible, so only the parts that were set appear. A button
 * tap runs the caller's listener and then dismisses the dialog.
 */
package com.milemex.wallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyAlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView tvTitle, tvMsg, btnNeg, btnPos;
	/**
	 * Screen density, read once in the constructor and used to turn dp sizes into pixels.
	 */
	private float density;

	public MyAlertDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Lays out a vertical panel: title, message, a divider and a row of two buttons. Calling it
	 * again replaces every view and the dialog.
	 */
	public MyAlertDialog builder() {
		int pad = (int) (16 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// A minimum width of 280 dp; at density 2 that is 560 px.
		root.setMinimumWidth((int) (280 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		root.setBackground(bg);

		tvTitle = new TextView(context);
		tvTitle.setTextSize(18);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(pad, pad, pad, 0);
		tvTitle.setVisibility(View.GONE);
		root.addView(tvTitle, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		tvMsg = new TextView(context);
		tvMsg.setTextSize(16);
		tvMsg.setTextColor(Color.parseColor("#333333"));
		tvMsg.setGravity(Gravity.CENTER);
		tvMsg.setPadding(pad, pad, pad, pad);
		tvMsg.setVisibility(View.GONE);
		root.addView(tvMsg, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#CCCCCC"));
		// The divider is 1 raw pixel high and is not scaled by density.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout llButtons = new LinearLayout(context);
		llButtons.setOrientation(LinearLayout.HORIZONTAL);
		btnNeg = createButton(Color.parseColor("#666666"));
		btnPos = createButton(Color.parseColor("#037BFF"));
		// Width 0 with weight 1 each splits the row evenly; a GONE button is skipped in measuring,
		// so a single visible button fills the row.
		llButtons.addView(btnNeg, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		llButtons.addView(btnPos, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		root.addView(llButtons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// A transparent window background lets only the rounded panel show, not the window's
		// default background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return this;
	}

	/**
	 * Makes a centred text button in the given colour, kept hidden until setButton fills it in.
	 */
	private TextView createButton(int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(17);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.GONE);
		return tv;
	}

	public MyAlertDialog setTitle(String title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		tvMsg.setText(msg);
		tvMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		setButton(btnPos, text, listener);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		setButton(btnNeg, text, listener);
		return this;
	}

	/**
	 * The wrapper allows a null listener and always dismisses the dialog after the caller's code
	 * has run.
	 */
	private void setButton(TextView btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Needs builder() to have run, or dialog is still null.
	 */
	public void show() {
		dialog.show();
	}
}
