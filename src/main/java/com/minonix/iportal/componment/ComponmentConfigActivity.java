/*
 * Settings screen for home cards that so far only builds its action bar. The bar has a back button
 * on the left, a centred title and the shared background, and is then handed to CommonActionBar.
 */
package com.minonix.iportal.componment;

import android.os.Bundle;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.view.SeuActionBarView;

/**
 * 主页卡片设置
 */
public class ComponmentConfigActivity extends SudyActivity {

	/**
	 * getDrawable(int) is deprecated on newer API levels; the annotation silences that warning for
	 * the call below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_componment_config);
		SeuActionBarView.ActionBarBuilder builder = new SeuActionBarView.ActionBarBuilder(this);
		builder.leftViewOptions(R.drawable.nav_back_white, R.drawable.app_bg, backListener);
		builder.centerTextViewOptions("主页卡片设置", 0);
		builder.actionBarBackgroundOptions(R.drawable.actionbar_bg_my);
		SeuActionBarView bar = new SeuActionBarView(this, null);
		bar.init(builder);
		CommonActionBar.getInstance().setActionBar(this, bar, getResources().getDrawable(R.drawable.actionbar_bg_my));
	}
}
