/*
 * The screen lets the user pick one of five text sizes on a slider and previews each choice on a
 * sample TextView. The chosen index is stored as a string under SeuMobileUtil.TEXT_SIZE_CHOOSE
 * only when Save is pressed. Indices 0 to 4 map to sizes 8, 10, 14, 18 and 24, in both the slider
 * listener and the startup code. On start the stored index is restored; if none is stored, 2 is
 * written as the default.
 */
package com.minonix.iportal.my;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.view.FontSliderBar;

@SuppressLint("ResourceAsColor")
public class TextSizeSettingActivity extends SudyActivity {

	private TextView contentTextView;
	private TextView rightTextView;
	private FontSliderBar fontSliderBar;
	private int textSizeChoose;
	private String textSizeType = "";
	/**
	 * Updated only by the slider listener; Save writes whatever value it last held.
	 */
	private int chooseInt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textsize_setting);
		contentTextView = (TextView) findViewById(R.id.textsize_change);
		fontSliderBar = (FontSliderBar) findViewById(R.id.size_seekbar);
		initActionBar();

		// Five ticks give indices 0 to 4, matching the five sizes.
		fontSliderBar.setTickCount(5).setTickHeight(30).setBarColor(Color.GRAY) // 进度的颜色
				.setTextColor(Color.BLACK) // 点下方的文字颜色
				.setTextPadding(20) // 文字距距离点的高度
				.setTextSize(20) // 文字大小
				.setThumbRadius(25) // 点的半径
				.setThumbColorNormal(Color.GRAY) // 默认点的颜色
				.setThumbColorPressed(Color.MAGENTA) // 点被移动时的颜色
				.withAnimation(false)
				.applay();
		fontSliderBar.setOnSliderBarChangeListener(new FontSliderBar.OnSliderBarChangeListener() {
			@Override
			public void onIndexChanged(FontSliderBar rangeBar, int index) {
				Log.e("选择的大小", "位置：" + index);
				chooseInt = index;
				if (index == 0) {
					contentTextView.setTextSize(8);
				} else if (index == 1) {
					contentTextView.setTextSize(10);
				} else if (index == 2) {
					contentTextView.setTextSize(14);
				} else if (index == 3) {
					contentTextView.setTextSize(18);
				} else if (index == 4) {
					contentTextView.setTextSize(24);
				}

			}
		});

		textSizeType = PreferenceUtil.getInstance(activity).queryPersistSysString(SeuMobileUtil.TEXT_SIZE_CHOOSE);

		if (textSizeType != null && textSizeType.length() > 0) {
			// The stored digit string is parsed back to the index, e.g. "3" puts the thumb on the
			// fourth tick.
			fontSliderBar.setThumbIndex(Integer.parseInt(textSizeType));
		} else {
			// With nothing stored, the thumb starts on index 2 (size 14) and "2" is persisted at
			// once, before any Save.
			fontSliderBar.setThumbIndex(2);
			PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.TEXT_SIZE_CHOOSE, "2");
		}

		// 0：8号字 1：10号字 2：14号字 3：18号字 4：24号字
		if (textSizeType.equals("0")) {
			contentTextView.setTextSize(8);

		} else if (textSizeType.equals("1")) {
			contentTextView.setTextSize(10);
		} else if (textSizeType.equals("2")) {
			contentTextView.setTextSize(14);
		} else if (textSizeType.equals("3")) {
			contentTextView.setTextSize(18);
		} else if (textSizeType.equals("4")) {
			contentTextView.setTextSize(24);
		}

	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		final ActionBar actionBar = activity.getSupportActionBar();

		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = actionBar.getCustomView();

		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);

		TextView title = (TextView) view.findViewById(R.id.title_actionbar_base);
		title.setText("修改网页字体大小");

		// Looked up through the activity's findViewById rather than the custom action-bar view.
		TextView rightTextView = (TextView) findViewById(R.id.right_actionbar_text_base);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText("保存");
		rightTextView.setOnClickListener(rightListener);
	}

	private OnClickListener rightListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//0：8号字  1：10号字  2：14号字  3：18号字  4：24号字
			if (chooseInt == 0) {
				PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.TEXT_SIZE_CHOOSE, "0");
			} else if (chooseInt == 1) {
				PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.TEXT_SIZE_CHOOSE, "1");
			} else if (chooseInt == 2) {
				PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.TEXT_SIZE_CHOOSE, "2");
			} else if (chooseInt == 3) {
				PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.TEXT_SIZE_CHOOSE, "3");
			} else if (chooseInt == 4) {
				PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.TEXT_SIZE_CHOOSE, "4");
			}

			ToastUtil.show(activity, "保存设置成功");
		}
	};
}
