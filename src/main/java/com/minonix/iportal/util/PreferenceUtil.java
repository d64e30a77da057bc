/*
 * Wraps five SharedPreferences files behind typed save, query and clear methods. Every getInstance
 * call builds a new wrapper around the application context; the SharedPreferences objects behind
 * it are shared per file name within a process, so wrappers see each other's writes. Writes use
 * commit, which finishes before the method returns. The static flags isDefault and mainProccess
 * are read in the constructor, so they must be set before the wrappers that depend on them are
 * created.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 偏好设置：五组，每组一个SharedPreferences文件。
 * persist-sys 长期保存的系统设置；persist-user 当前用户的设置（登出时清除）；
 * cache-sys / cache-user 缓存（清除缓存时清除）；not-clean-user 登出也保留的用户数据。
 */
@SuppressWarnings("deprecation")
public class PreferenceUtil {

	/** 为true时persist-sys使用应用的默认偏好文件 */
	public static boolean isDefault = false;

	/**
	 * Set through setMainProccess; decides the file mode used by every later instance.
	 */
	private static boolean mainProccess = false;

	private SharedPreferences persistSys;
	private SharedPreferences persistUser;
	private SharedPreferences cacheSys;
	private SharedPreferences cacheUser;
	private SharedPreferences notCleanUser;

	public static void setMainProccess(boolean isMain) {
		mainProccess = isMain;
	}

	public static PreferenceUtil getInstance(Context ctx) {
		// Holding only the application context keeps an activity from being retained.
		return new PreferenceUtil(ctx.getApplicationContext());
	}

	private PreferenceUtil(Context ctx) {
		// 非主进程读取时需要看到主进程写入的值
		int mode = mainProccess ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
		// With isDefault set, persist-sys values go to the app's default preference file instead
		// of persist_sys.
		persistSys = isDefault ? PreferenceManager.getDefaultSharedPreferences(ctx)
				: ctx.getSharedPreferences("persist_sys", mode);
		persistUser = ctx.getSharedPreferences("persist_user", mode);
		cacheSys = ctx.getSharedPreferences("cache_sys", mode);
		cacheUser = ctx.getSharedPreferences("cache_user", mode);
		notCleanUser = ctx.getSharedPreferences("not_clean_user", mode);
	}

	public void savePersistSys(String key, String value) {
		persistSys.edit().putString(key, value).commit();
	}

	public void savePersistSys(String key, boolean value) {
		persistSys.edit().putBoolean(key, value).commit();
	}

	public void savePersistSys(String key, long value) {
		persistSys.edit().putLong(key, value).commit();
	}

	public void savePersistSys(String key, int value) {
		persistSys.edit().putInt(key, value).commit();
	}

	public String queryPersistSysString(String key) {
		// Missing keys read as an empty string, never null.
		return persistSys.getString(key, "");
	}

	public boolean queryPersistSysBoolean(String key) {
		return persistSys.getBoolean(key, false);
	}

	public int queryPersistSysInt(String key, int defValue) {
		return persistSys.getInt(key, defValue);
	}

	public void savePersistUser(String key, String value) {
		persistUser.edit().putString(key, value).commit();
	}

	public String queryPersistUserString(String key) {
		return persistUser.getString(key, "");
	}

	public void clearPersistUser() {
		persistUser.edit().clear().commit();
	}

	public void clearCacheSys() {
		cacheSys.edit().clear().commit();
	}

	public void saveCacheUser(String key, String value, long expireAt) {
		// The value and its expiry, stored under the key plus _expire, are written in one commit,
		// which PreferenceCache relies on.
		cacheUser.edit().putString(key, value).putLong(key + "_expire", expireAt).commit();
	}

	public String queryCacheUserString(String key) {
		// Unlike the persist-sys query, a missing key here gives null.
		return cacheUser.getString(key, null);
	}

	public long queryCacheUserLong(String key) {
		// A missing key gives 0.
		return cacheUser.getLong(key, 0);
	}

	public void clearCacheUser() {
		// Clearing removes the expiry entries together with their values.
		cacheUser.edit().clear().commit();
	}

	public void saveNotCleanUserSys(String key, int value) {
		notCleanUser.edit().putInt(key, value).commit();
	}

	public int queryNotCleanUserInt(String key) {
		// Missing keys read as 0.
		return notCleanUser.getInt(key, 0);
	}
}
