/*
 * Builds a simple action bar inside a RelativeLayout: an ActionBarBuilder collects resource ids,
 * listeners and a title, and init(builder) then creates the child views from it. Each part is
 * added only when its builder value is set, meaning a non-zero id or non-null text, so options
 * that were never set add nothing. init adds views without removing any existing ones, so it is
 * meant to run once after the view is inflated.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 通用action bar：左侧返回按钮，中间标题，背景
 */
public class SeuActionBarView extends RelativeLayout {

	public SeuActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ActionBarBuilder builder) {
		Context ctx = getContext();
		// A zero id means no background was set, so the layout keeps the background it already
		// had.
		if (builder.background != 0) {
			setBackgroundResource(builder.background);
		}
		// Converts 48dp to pixels for the current density, truncating the result; at density 2.0
		// this is 96 px. It is used only as the back button's width.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		// leftIcon only decides whether the back button is created; the id is never applied to any
		// view.
		if (builder.leftIcon != 0) {
			// 返回图标只是占位色块，用文字表明按钮的作用
			TextView left = new TextView(ctx);
			left.setText("返回");
			left.setTextColor(Color.WHITE);
			left.setGravity(Gravity.CENTER);
			if (builder.leftBackground != 0) {
				left.setBackgroundResource(builder.leftBackground);
			}
			// The same listener object is attached as given; a null listener leaves the button
			// without a click action.
			left.setOnClickListener(builder.leftListener);
			// The button has a fixed width, fills the bar's height and is pinned to the left edge.
			LayoutParams lp = new LayoutParams(size, LayoutParams.MATCH_PARENT);
			lp.addRule(ALIGN_PARENT_LEFT);
			addView(left, lp);
		}
		// The icon and the title both use CENTER_IN_PARENT, so if both are set they overlap, and
		// the title, added later, is drawn on top.
		if (builder.centerIcon != 0) {
			ImageView center = new ImageView(ctx);
			center.setImageResource(builder.centerIcon);
			center.setOnClickListener(builder.centerListener);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_IN_PARENT);
			addView(center, lp);
		}
		if (builder.centerText != null) {
			TextView title = new TextView(ctx);
			title.setText(builder.centerText);
			// 0表示默认的白色
			title.setTextColor(builder.centerTextColor == 0 ? Color.WHITE : builder.centerTextColor);
			// setTextSize(float) takes sp units, so the title is 18sp and scales with the user's
			// font setting.
			title.setTextSize(18);
			title.setGravity(Gravity.CENTER);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_IN_PARENT);
			addView(title, lp);
		}
	}

	/**
	 * Plain holder read by init: each setter stores its arguments and returns the same builder so
	 * that calls chain. Fields that are never set stay 0 or null, and init treats those values as
	 * absent.
	 */
	public static class ActionBarBuilder {

		private int leftIcon;
		private int leftBackground;
		private View.OnClickListener leftListener;
		private int centerIcon;
		private View.OnClickListener centerListener;
		private String centerText;
		private int centerTextColor;
		private int background;

		/**
		 * The context argument is not stored.
		 */
		public ActionBarBuilder(Context context) {
		}

		/**
		 * Calling a setter again overwrites the values from the earlier call.
		 */
		public ActionBarBuilder leftViewOptions(int icon, int background, View.OnClickListener listener) {
			this.leftIcon = icon;
			this.leftBackground = background;
			this.leftListener = listener;
			return this;
		}

		public ActionBarBuilder centerViewOptions(int icon, View.OnClickListener listener) {
			this.centerIcon = icon;
			this.centerListener = listener;
			return this;
		}

		public ActionBarBuilder centerTextViewOptions(String text, int color) {
			this.centerText = text;
			this.centerTextColor = color;
			return this;
		}

		public ActionBarBuilder actionBarBackgroundOptions(int drawable) {
			this.background = drawable;
			return this;
		}
	}
}
