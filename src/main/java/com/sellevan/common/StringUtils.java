/*
 * Text helpers: an MD5 hex digest, plus an encrypt and decrypt pair that undo each other for
 * ISO-8859-1 text. Both of that pair return null on empty input or on any failure.
 */
package com.sellevan.common;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

public class StringUtils {

	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking removes sign extension, and the zero pad keeps two digits per byte, so 0x0a
			// becomes "0a" and the 16-byte digest always gives 32 characters.
			int byte_val = b & 0xff;
			if (byte_val < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(byte_val));
		}
		return hex.toString();
	}

	
	/**
	 * 加密算法
	 */
	public static String encrypt(String plainText) {
		if (!TextUtils.isEmpty(plainText)) {
			try {
				byte[] buffer = plainText.getBytes("ISO-8859-1");
				String ret = "";
				for (int i = 0; i < buffer.length; i++) {
					// Bytes are signed, so "A" (65) yields "92%" while a byte above 0x7f gives a
					// smaller or negative number; the %-separated list is then Base64-encoded.
					ret += String.valueOf(buffer[i] + 27) + "%";
				}
				return Base64.encodeToString(ret.getBytes(), 0);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 解密算法
	 */
	public static String decrypt(String cipherText) {
		if (!TextUtils.isEmpty(cipherText)) {
			try {
				byte[] bytes = Base64.decode(cipherText, 0);
				String contents = new String(bytes);
				String ret = "";
				StringTokenizer st = new StringTokenizer(contents, "%");
				while (st.hasMoreElements()) {
					String temp = (String) st.nextElement();
					int val = Integer.parseInt(temp) - 27;
					ret += ((char) val);
				}
				return ret;
			} catch (Exception e) {
			}
		}
		return null;
	}
}
