/*
 * Gives the external storage root path and reads whole files as UTF-8 text.
 */
package com.minonix.iportal.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * The path is read once, when the class loads.
	 */
	public static final String EXTERNALS_STORAGE = Environment.getExternalStorageDirectory().getPath();

	/**
	 * 读取文件的全部文本，读取失败时返回空字符串
	 */
	public static String read(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the file length; the loop repeats because one read may
				// return fewer bytes than asked, and stops early at end of file.
				byte[] data = new byte[(int) file.length()];
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
				// Only the bytes actually read are decoded.
				return new String(data, 0, off, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An empty string is returned both for an empty file and for a read failure.
			return "";
		}
	}
}
