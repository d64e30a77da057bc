/*
 * Moves from the launching activity to the main screen.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.content.Intent;

import com.minonix.iportal.MainActivity;

/**
 * 启动页初始化完成后进入主界面
 */
public class InitUtil {

	private Activity activity;

	public InitUtil(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		activity.startActivity(new Intent(activity, MainActivity.class));
		// Finishing the launching activity removes it from the back stack, so Back from the main
		// screen does not return to it.
		activity.finish();
	}
}
