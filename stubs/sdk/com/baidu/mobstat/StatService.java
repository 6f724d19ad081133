// Stand-in for the event-statistics SDK (the SDK and its server can't be had here): each call is logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public final class StatService {
	private static final String TAG = "StatService";

	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, "event " + event + " " + label);
	}

	public static void onEventStart(Context context, String event, String label) {
		Log.i(TAG, "start " + event + " " + label);
	}

	public static void onEventEnd(Context context, String event, String label) {
		Log.i(TAG, "end " + event + " " + label);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context);
	}
}
