/*
 * Deletes the contents of folders and reports the total size of folders in KB or MB.
 */
package com.minonix.iportal.util;

import java.io.File;
import java.text.DecimalFormat;

public class SeuUtil {

	/** 应用在外部存储上的文件夹名 */
	public static final String SUDY_TAG = "iportal";

	/**
	 * 删除各文件夹中的内容，文件夹本身保留
	 */
	public static void clearFiles(File... dirs) {
		for (File dir : dirs) {
			File[] children = dir.listFiles();
			// listFiles gives null for a missing folder or a plain file, which is then skipped.
			if (children == null) {
				continue;
			}
			for (File child : children) {
				// A subfolder is emptied first because File.delete fails on a folder that still
				// has entries; failed deletions are ignored.
				if (child.isDirectory()) {
					clearFiles(child);
				}
				child.delete();
			}
		}
	}

	/**
	 * 文件夹的总大小，1MB以下以KB显示，以上以MB显示
	 */
	public static String getFileSizeStr(File... dirs) {
		long size = 0;
		for (File dir : dirs) {
			size += getSize(dir);
		}
		DecimalFormat df = new DecimalFormat("0.##");
		// Under 1 MB the size is shown in KB with up to two decimals: 512000 bytes gives 500KB,
		// and 1572864 bytes gives 1.5MB.
		if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		}
		return df.format(size / (1024.0 * 1024.0)) + "MB";
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			// listFiles is null for a plain file, which counts its length, and for a missing or
			// unreadable path, which counts 0.
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}
}
