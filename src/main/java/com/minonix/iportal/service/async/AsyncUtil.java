/*
 * Queues a task to run later on the Android main thread and returns at once, so it can be called
 * from any thread.
 */
package com.minonix.iportal.service.async;

import android.os.Handler;
import android.os.Looper;

public class AsyncUtil {

	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
