/*
 * Draws an on/off toggle as a rounded track with a round knob, and flips its state on each click.
 * performClick toggles the state, repaints and reports the new state to the listener, while
 * setmSwitchOn sets the state without calling the listener.
 */
package com.milemex.wallpaper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SwitchButton extends View {

	private boolean mSwitchOn = false;
	private OnChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable so that taps reach performClick through View's click handling.
		setClickable(true);
	}

	public void setmSwitchOn(boolean switchOn) {
		mSwitchOn = switchOn;
		invalidate();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so onChange receives the new value.
		mSwitchOn = !mSwitchOn;
		invalidate();
		if (listener != null) {
			listener.onChange(this, mSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The wanted size is 52x30 dp plus padding; resolveSize lets an EXACTLY spec override it
		// and an AT_MOST spec cap it.
		int w = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		// The radius is half the inner height, so the track ends are semicircles and the knob fits
		// the track's height.
		float r = h / 2;
		// 轨道
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mSwitchOn ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, r, r, paint);
		// 滑块
		float cx = mSwitchOn ? left + w - r : left + r;
		// The knob's centre sits one radius in from the right end when on and from the left end
		// when off, and its radius is shrunk by 2 px so a rim of track colour shows around it.
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + r, r - 2, paint);
	}

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}
}
