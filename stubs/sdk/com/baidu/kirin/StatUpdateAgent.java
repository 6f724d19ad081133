// Stand-in for the update-check SDK (the SDK and its server can't be had here). The latest published
// version and its notes come from the system properties "kirin.latest.version" and "kirin.latest.notes",
// which a run or a test sets; the installed version is the manifest's versionName.
package com.baidu.kirin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public final class StatUpdateAgent {
	public static final String VERSION_KEY = "version";
	public static final String NOTES_KEY = "notes";

	/** Answers on the main thread; the flag is the caller's (true for the check at start). */
	public static void checkUpdate(Context context, boolean atStart, final CheckUpdateListener listener) {
		final HashMap<String, String> info = new HashMap<String, String>();
		KirinCheckState state;
		String latest = System.getProperty("kirin.latest.version");
		try {
			String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (latest == null) {
				state = KirinCheckState.ERROR_CHECK_VERSION;
			} else if (compare(latest, installed) > 0) {
				state = KirinCheckState.NEWER_VERSION_FOUND;
				info.put(VERSION_KEY, latest);
				info.put(NOTES_KEY, System.getProperty("kirin.latest.notes", ""));
			} else {
				state = KirinCheckState.ALREADY_UP_TO_DATE;
			}
		} catch (Exception e) {
			state = KirinCheckState.ERROR_CHECK_VERSION;
		}
		final KirinCheckState answer = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.checkUpdateResponse(answer, info);
			}
		});
	}

	/** Compares dotted version numbers part by part. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}
}
