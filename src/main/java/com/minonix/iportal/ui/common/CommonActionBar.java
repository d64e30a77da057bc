/*
 * Replaces an activity's ActionBarSherlock bar content with a caller-supplied view stretched over
 * the whole bar, hiding the home icon and title, and sets the bar background. One shared stateless
 * instance serves every activity.
 */
package com.minonix.iportal.ui.common;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 以自定义视图作为activity的action bar
 */
public class CommonActionBar {

	private static final CommonActionBar INSTANCE = new CommonActionBar();

	public static CommonActionBar getInstance() {
		return INSTANCE;
	}

	public void setActionBar(SherlockFragmentActivity activity, View view, Drawable background) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// MATCH_PARENT in both directions makes the custom view fill the whole bar instead of
		// wrapping its content.
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setBackgroundDrawable(background);
	}
}
