/*
 * Cancels pending contact-list requests on the shared HTTP client.
 */
package com.minonix.iportal.util;

/**
 * 通讯录加载
 */
public class ContactUtilNew {

	/**
	 * 取消仍在进行的通讯录加载（以应用context发起的请求）
	 */
	public static void cancelLoad() {
		// Only requests started with the same application context are cancelled; true lets running
		// requests be interrupted.
		SeuHttpClient.getClient().cancelRequests(SeuMobileUtil.getContext(), true);
	}
}
