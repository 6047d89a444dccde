/*
 * Bottom sheet of tappable text rows plus a separate Cancel row, built in code without a layout
 * file. Calls must come in order: construct, call builder() to create the dialog and views,
 * optionally set the cancel flags, add items, then call show(), which turns the stored items into
 * rows. Tapping any row dismisses the dialog, and item rows then report their 1-based position to
 * their listener.
 */
package com.milemex.wallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout llContent;
	private List<SheetItem> sheetItems = new ArrayList<SheetItem>();
	/**
	 * Screen density converts dp values to pixels; for example, 48 dp at density 3.0 is 144 px.
	 */
	private float density;

	public ActionSheetDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Must run before setCancelable, setCanceledOnTouchOutside or show, because those use the
	 * dialog and content views created here.
	 */
	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));

		llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.VERTICAL);
		root.addView(llContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 取消
		TextView tvCancel = createRow("取消", Color.parseColor("#037BFF"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
		// The 8 dp gap above Cancel lets the gray root background show, setting it apart from the
		// items.
		lp.topMargin = (int) (8 * density);
		root.addView(tvCancel, lp);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Bottom gravity, full width and zero offsets pin the sheet to the bottom edge across the
		// whole screen, and the transparent window background removes the default frame.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
		wlp.x = 0;
		wlp.y = 0;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(wlp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Items are only stored here and rows are built in show(), so items added after builder()
	 * still appear; a null color falls back to Gray.
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItems.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		// Clearing first lets show() run again without duplicating rows.
		llContent.removeAllViews();
		// The loop is 1-based, so the index passed to the listener starts at 1: the first item
		// reports 1 and the third reports 3.
		for (int i = 1; i <= sheetItems.size(); i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItems.get(i - 1);
			int color = sheetItem.color == null ? SheetItemColor.Gray.getColor() : sheetItem.color.getColor();
			TextView textView = createRow(sheetItem.name, color);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
			if (i > 1) {
				// A 1 px top margin lets the gray background show through as a thin divider
				// between white rows.
				lp.topMargin = 1; // 分割线
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs, and with a null listener
					// the tap only closes the sheet.
					dialog.dismiss();
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
				}
			});
			llContent.addView(textView, lp);
		}
	}

	private TextView createRow(String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(18);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		return tv;
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		/**
		 * The only color; its string is parsed again on each getColor call.
		 */
		Gray("#333333");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public int getColor() {
			return Color.parseColor(name);
		}
	}
}
