package com.kbeanie.imagechooser.api;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the kbeanie image chooser library (not served by any registry): the folder of
 * the given name on external storage, made if missing.
 */
public class FileUtils {

	public static String getDirectory(String foldername) {
		File directory = new File(Environment.getExternalStorageDirectory(), foldername);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory.getAbsolutePath();
	}
}
