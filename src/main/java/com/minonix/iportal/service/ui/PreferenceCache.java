/*
 * Stores string values with an expiry time in the cache-user preferences and returns them only
 * while unexpired. The expiry lives under the key plus _expire, written by
 * PreferenceUtil.saveCacheUser in the same commit as the value.
 */
package com.minonix.iportal.service.ui;

import android.content.Context;

import com.minonix.iportal.util.PreferenceUtil;

/**
 * 有有效期的用户缓存，存放在cache-user偏好中（清除缓存和登出时清除）
 */
public class PreferenceCache {

	private PreferenceUtil pu;

	private PreferenceCache(Context context) {
		pu = PreferenceUtil.getInstance(context);
	}

	public static PreferenceCache getInstance(Context context) {
		return new PreferenceCache(context);
	}

	public void saveUserCache(String key, String value, int seconds) {
		// The multiplication is done in long so large durations do not overflow int; for 60
		// seconds the expiry is now plus 60000 ms.
		pu.saveCacheUser(key, value, System.currentTimeMillis() + seconds * 1000L);
	}

	/**
	 * 不存在或已过期时返回null
	 */
	public String getUserCache(String key) {
		String value = pu.queryCacheUserString(key);
		// A missing expiry reads as 0 and so counts as expired; with seconds set to 0 the entry is
		// expired as soon as it is saved, because an expiry equal to now also fails.
		if (value == null || pu.queryCacheUserLong(key + "_expire") <= System.currentTimeMillis()) {
			return null;
		}
		return value;
	}
}
