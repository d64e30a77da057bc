/*
 * Holds the image memory cache size: 2 * 1024 * 1024 = 2,097,152 bytes.
 */
package com.minonix.iportal.util;

public class SettingManager {

	/** 图片内存缓存大小（字节） */
	public static final int MEMORY_CACHE_SIZE = 2 * 1024 * 1024;
}
