/*
 * Debug-logs the caller's class and method.
 */
package com.quarirel.book.util;

import android.util.Log;

public final class LogUtils {
	private static final String TAG = LogUtils.class.getName();

	/**
	 * Logs where it was called from.
	 */
	public static void log() {
		// Frame 0 is log itself; frame 1 is its caller.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
	}
}
