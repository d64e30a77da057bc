/*
 * Shows a progress dialog with a message, reusing the caller's dialog when one is passed in.
 */
package com.minonix.iportal.ui.common;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonProgressDialog {

	/**
	 * 显示进度框（dialog为null时新建）并返回它
	 */
	public static ProgressDialog createCommonProgressDialog(Context ctx, ProgressDialog dialog, String text) {
		// Only a newly created dialog is made non-cancelable; a passed-in dialog keeps its own
		// setting. Keep the returned dialog and pass it back to reuse it.
		if (dialog == null) {
			dialog = new ProgressDialog(ctx);
			dialog.setCancelable(false);
		}
		dialog.setMessage(text);
		dialog.show();
		return dialog;
	}
}
