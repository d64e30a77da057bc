/*
 * Computes MD5 digests as lowercase hex strings.
 */
package com.minonix.iportal.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MdUtil {

	/**
	 * 小写十六进制的MD5
	 */
	public static String MD5_key(String str) {
		try {
			// The text is hashed as UTF-8 bytes, so the same string gives the same digest on every
			// device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte into 0 to 255, so byte -1 prints as ff; the 16
				// digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
