package com.quarirel.book.activity;

import android.app.Activity;

import com.baidu.mobstat.StatService;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

	/** Counts the named event in the statistics. */
	final void logEvent(String name) {
		// Final, so every screen reports events through this one call with itself as the context.
		StatService.onEvent(this, name, "");
	}
}
