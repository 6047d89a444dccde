/*
 * Lays a percentage text over a CircularProgressBar that fills the frame. setMax and setProgress
 * forward their values to the ring, and the percentage is computed here from this class's own copy
 * of max.
 */
package com.milemex.wallpaper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class RateTextCircularProgressBar extends FrameLayout {

	private CircularProgressBar mCircularProgressBar;
	private TextView mRateText;
	/**
	 * Kept alongside the ring's own max because the percentage is computed here; both start at
	 * 100.
	 */
	private int max = 100;

	public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCircularProgressBar = new CircularProgressBar(context);
		addView(mCircularProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mRateText = new TextView(context);
		mRateText.setTextColor(Color.parseColor("#333333"));
		mRateText.setTextSize(14);
		mRateText.setGravity(Gravity.CENTER);
		addView(mRateText, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setMax(int max) {
		this.max = max;
		mCircularProgressBar.setMax(max);
	}

	public void setProgress(int progress) {
		mCircularProgressBar.setProgress(progress);
		// The multiply is done in long so large progress values do not overflow before the
		// division, and integer division truncates: 2 of 3 shows 66%. A max of zero or less shows
		// 0%. The text changes only here, so call this after setMax.
		int rate = max > 0 ? (int) (progress * 100L / max) : 0;
		mRateText.setText(rate + "%");
	}

	public CircularProgressBar getCircularProgressBar() {
		return mCircularProgressBar;
	}
}
