/*
 * Lazily creates one AsyncHttpClient shared by the app, attached to a cookie store created when
 * the class loads.
 */
package com.minonix.iportal.util;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.impl.client.BasicCookieStore;

/**
 * 全局共用的http客户端，其cookie保存登录会话
 */
public class SeuHttpClient {

	private static AsyncHttpClient client;
	/**
	 * The store exists before the client, so getCookieStore returns the same store the client will
	 * use even if it is called first.
	 */
	private static BasicCookieStore cookieStore = new BasicCookieStore();

	public static synchronized AsyncHttpClient getClient() {
		// Creation is synchronized so concurrent first callers all get the same client.
		if (client == null) {
			client = new AsyncHttpClient();
			client.setCookieStore(cookieStore);
		}
		return client;
	}

	public static BasicCookieStore getCookieStore() {
		return cookieStore;
	}
}
