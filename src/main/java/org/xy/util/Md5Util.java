/*
 * Computes MD5 digests as lowercase hex, either of a string's UTF-8 bytes or of a file read in 8
 * KB chunks; both routes format the result through toHex.
 */
package org.xy.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {
	/** 字符串的MD5, 小写十六进制 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 文件的MD5, 小写十六进制 */
	public static String fileMd5(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		// Signum 1 keeps the value non-negative, and %032x pads with leading zeros so a digest
		// beginning with zero bytes still gives 32 characters.
		return String.format("%032x", new BigInteger(1, bytes));
	}
}
