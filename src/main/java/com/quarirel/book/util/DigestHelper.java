package com.quarirel.book.util;

import java.security.MessageDigest;

final class DigestHelper {

	/**
	 * The MD5 of the text in lower-case hex, e.g. a cover's file name in the disk cache.
	 */
	static String digest(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each of MD5's 16 bytes gives two hex digits, so the result is always 32 characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
