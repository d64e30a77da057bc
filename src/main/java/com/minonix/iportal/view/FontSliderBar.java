/*
 * Custom view drawing a horizontal bar with evenly spaced ticks and a round thumb for picking a
 * font size index. The fluent setters only store values; applay or setThumbIndex then redraws.
 * While a finger is down the thumb follows it at thumbX, and on release the position snaps to the
 * nearest tick through setThumbIndex, which notifies the listener. The first, last and middle
 * ticks carry labels.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字体大小滑块：等距刻度，拖动或点击后吸附到最近的刻度
 */
public class FontSliderBar extends View {

	public interface OnSliderBarChangeListener {
		void onIndexChanged(FontSliderBar rangeBar, int index);
	}

	private int tickCount = 5;
	private float tickHeight = 20;
	private int barColor;
	private int textColor;
	private float textPadding = 20;
	private float textSize = 20;
	private float thumbRadius = 20;
	private int thumbColorNormal;
	private int thumbColorPressed;
	private boolean animation;

	private int thumbIndex;
	/**
	 * -1 means the thumb is drawn at thumbIndex's tick; any other value is the finger position
	 * during a drag.
	 */
	private float thumbX = -1;
	private boolean pressed;
	private OnSliderBarChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FontSliderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontSliderBar setTickCount(int tickCount) {
		this.tickCount = tickCount;
		return this;
	}

	public FontSliderBar setTickHeight(float tickHeight) {
		this.tickHeight = tickHeight;
		return this;
	}

	public FontSliderBar setBarColor(int barColor) {
		this.barColor = barColor;
		return this;
	}

	public FontSliderBar setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public FontSliderBar setTextPadding(float textPadding) {
		this.textPadding = textPadding;
		return this;
	}

	public FontSliderBar setTextSize(float textSize) {
		this.textSize = textSize;
		return this;
	}

	public FontSliderBar setThumbRadius(float thumbRadius) {
		this.thumbRadius = thumbRadius;
		return this;
	}

	public FontSliderBar setThumbColorNormal(int color) {
		this.thumbColorNormal = color;
		return this;
	}

	public FontSliderBar setThumbColorPressed(int color) {
		this.thumbColorPressed = color;
		return this;
	}

	/**
	 * 是否以动画移动滑块；本实现总是直接跳到刻度
	 */
	public FontSliderBar withAnimation(boolean animation) {
		this.animation = animation;
		return this;
	}

	/**
	 * 使设置生效
	 */
	public void applay() {
		thumbX = -1;
		invalidate();
	}

	public void setOnSliderBarChangeListener(OnSliderBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 把滑块移到刻度index，并像拖动一样通知监听者
	 */
	public void setThumbIndex(int index) {
		// The index is clamped to 0..tickCount-1, and the listener is told even when the index did
		// not change.
		thumbIndex = Math.max(0, Math.min(tickCount - 1, index));
		thumbX = -1;
		invalidate();
		if (listener != null) {
			listener.onIndexChanged(this, thumbIndex);
		}
	}

	private float left() {
		// Thumb radius is added so the thumb at the first tick stays inside the padding edge.
		return getPaddingLeft() + thumbRadius;
	}

	private float tickSpace() {
		// Example: width 440, no padding, radius 20 and 5 ticks give left 20 and spacing
		// (440-20-20)/4 = 100, so ticks sit at 20, 120, 220, 320 and 420.
		return (getWidth() - getPaddingRight() - thumbRadius - left()) / (tickCount - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fewer than two ticks would make tickSpace divide by zero, so touches are ignored.
		if (!isEnabled() || tickCount < 2) {
			return false;
		}
		// The finger x is clamped between the first and last tick, so dragging past an end keeps
		// the thumb there.
		float x = Math.max(left(), Math.min(left() + tickSpace() * (tickCount - 1), event.getX()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			pressed = true;
			thumbX = x;
			invalidate();
			// Returning true for DOWN keeps MOVE and UP events coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			// With the example spacing, release at x 180 gives round(160/100) = 2, the middle
			// tick.
			setThumbIndex(Math.round((x - left()) / tickSpace()));
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (tickCount < 2) {
			return;
		}
		float y = getHeight() / 2f;
		float space = tickSpace();
		paint.setStrokeWidth(3);
		paint.setColor(barColor);
		canvas.drawLine(left(), y, left() + space * (tickCount - 1), y, paint);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < tickCount; i++) {
			float x = left() + space * i;
			paint.setColor(barColor);
			canvas.drawLine(x, y - tickHeight / 2, x, y + tickHeight / 2, paint);
			// Labels go to index 0, the last index, and tickCount / 2, which is 2 for five ticks;
			// other ticks have none.
			String label = i == 0 ? "小" : i == tickCount - 1 ? "大" : i == tickCount / 2 ? "标准" : null;
			if (label != null) {
				paint.setColor(textColor);
				// The text baseline sits below the tick's bottom by the padding plus one text
				// size.
				canvas.drawText(label, x, y + tickHeight / 2 + textPadding + textSize, paint);
			}
		}
		paint.setColor(pressed ? thumbColorPressed : thumbColorNormal);
		// Drawn last so the thumb covers the bar and tick under it.
		canvas.drawCircle(thumbX >= 0 ? thumbX : left() + space * thumbIndex, y, thumbRadius, paint);
	}
}
