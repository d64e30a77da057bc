/*
 * Android service that keeps the local HTTP server running: each start request starts it if
 * needed, and destroying the service stops it.
 */
package com.minonix.iportal.service.httpserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minonix.iportal.util.SeuLogUtil;

import java.io.IOException;

/**
 * 运行本地http服务
 */
public class HttpService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			SimpleServer.startServer();
		} catch (IOException e) {
			// A failed start is only logged; the service itself keeps running.
			SeuLogUtil.error("HttpService", "本地http服务启动失败", e);
		}
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and so restarts the server.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		SimpleServer.stopServer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}
}
