/*
 * Small formatting helpers for percentages, dates and empty-string checks.
 */
package com.quarirel.book.util;

import android.text.format.DateFormat;

public final class FormatUtils {

	/**
	 * progress is read as hundredths of a percent; for example, 1234 gives "12.34%".
	 */
	public static String formatPercent(int progress, int current,
			int total) {
		float percent = (100.0F * progress) / 10000.0F;
		String format = "%.2f";
		String text = "error";
		try {
			text = String.format(format, percent) + "%";
		} catch (Exception ignored) {

		}
		return text;
	}

	public static String formatDate(long date) {
		return DateFormat.format("yyyy-MM-dd kk:mm", date).toString();
	}

	public static boolean isEmpty(String text) {
		return (text == null) || (text.length() == 0);
	}
}
