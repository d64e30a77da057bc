/*
 * Writes one file into a new zip archive holding a single entry.
 */
package com.minonix.iportal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * 把一个文件压缩为zip
	 */
	public static void zip(String srcPath, String zipPath) throws IOException {
		File src = new File(srcPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		FileInputStream in = new FileInputStream(src);
		try {
			// The entry is named by the file name alone, so zipping a file at /a/b/log.txt gives
			// an entry log.txt.
			out.putNextEntry(new ZipEntry(src.getName()));
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.closeEntry();
		} finally {
			in.close();
			// Closing the zip stream writes the archive's central directory, without which the
			// archive cannot be read.
			out.close();
		}
	}
}
