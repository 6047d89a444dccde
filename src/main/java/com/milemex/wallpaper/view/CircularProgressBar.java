/*
 * Draws a ring progress indicator: a full background circle, plus an arc for progress out of max,
 * sized to the smaller side of the view and centred in it. Each setter stores its value and calls
 * invalidate, so the next onDraw paints the new state.
 */
package com.milemex.wallpaper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CircularProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	private float circleWidth;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircularProgressBar(Context context) {
		super(context);
		// The default stroke is 4 dp in pixels; at density 1.5 that is 6 px.
		circleWidth = 4 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
	}

	/** 圆环宽度,单位 dp */
	public void setCircleWidth(float width) {
		circleWidth = width * getResources().getDisplayMetrics().density;
		invalidate();
	}

	void setMax(int max) {
		this.max = max;
		invalidate();
	}

	void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring fits the smaller side and is centred on the longer one; on a 200x120 view the
		// square is 120 and each side margin is (200 - 120) / 2 = 40.
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// The stroke is centred on the oval's outline, so the oval is inset by half the stroke on
		// every side; without this the outer half of the ring would be clipped.
		float half = circleWidth / 2;
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		oval.set(left, top, left + size - circleWidth, top + size - circleWidth);
		paint.setStrokeWidth(circleWidth);
		paint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawArc(oval, 0, 360, false, paint);
		if (max > 0 && progress > 0) {
			paint.setColor(Color.parseColor("#4CD964"));
			// The arc starts at -90, the top, and sweeps clockwise; progress is capped at max, so
			// 25 of 100 sweeps 90 degrees and 150 of 100 a full circle, while the max > 0 check
			// keeps the division away from zero.
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
		}
	}
}
