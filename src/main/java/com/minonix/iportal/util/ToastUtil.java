/*
 * Shows a short toast; it needs a thread with a Looper, such as the main thread, which
 * AsyncUtil.runOnMainThread can provide.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}
}
